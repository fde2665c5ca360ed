/*
 * Broadcast receiver whose onReceive does nothing with the intents it receives.
 */
package com.tortatec.melons.keyboard.emoji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyboardEmojiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
