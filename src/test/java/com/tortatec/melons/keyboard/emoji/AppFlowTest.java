/*
 * Runs the app's start under Robolectric. The launcher activity looks up the location from a
 * LocationServiceStub and shows the consent dialog inside the EEA. It then opens ContentActivity
 * with the app-wide interstitial loaded, and the ad request's AdMob extras show whether
 * non-personalized ads were asked for. A last test sends a broadcast to the receiver registered
 * from the manifest.
 */
package com.tortatec.melons.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adservice.LocationServiceStub;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * Each splash call reassigns this, so only the last service is stopped after the test.
     */
    private LocationServiceStub locationService;

    @After
    public void stopService() {
        if (locationService != null) {
            locationService.stop();
        }
    }

    /** Runs the splash with the lookup answered for the given country, or unanswered for null. */
    private MainActivity splash(String countryCode) throws Exception {
        // For null a service is still created so that a URL exists, then it is stopped at once so
        // the lookup fails to connect.
        locationService = new LocationServiceStub(0, countryCode == null ? "US" : countryCode);
        System.setProperty("consent.location.url", locationService.url());
        if (countryCode == null) {
            locationService.stop();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the splash either finishes or has shown a dialog, for at most five seconds.
        MainLooper.runUntil(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    private Bundle adExtras() {
        InterstitialAd ad = ApplicationContext.getInstance().getAdmobInterstitialAd();
        // Fails the test unless the interstitial had loaded before the extras are read.
        assertTrue(ad.isLoaded());
        return ad.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void launchSetsUpTheAppAndShowsTheSplashFullScreen() {
        // Both hold once the Application has started, before any activity is built.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationContext.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        // The lookup stays pending, so that only Back could end the splash.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With the lookup held, Back leaves the splash running instead of finishing it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void insideTheEeaTheChoiceComesBeforeTheAd() throws Exception {
        MainActivity activity = splash("IT");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No activity is started while the choice is pending.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(com.evranix.consent.R.id.gdpr_non_personalized).performClick();
        MainLooper.runUntil(activity::isFinishing);
        assertEquals(ContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // "1" for npa marks a request for non-personalized ads, following the choice made in the
        // dialog.
        assertEquals("1", adExtras().getString("npa"));
    }

    @Test
    public void outsideTheEeaOrWithoutAnAnswerTheAdComesStraightAway() throws Exception {
        // null stands for an unanswered lookup, which ends the same way as a non-EEA answer.
        for (String countryCode : new String[]{"US", null}) {
            MainActivity activity = splash(countryCode);
            assertNull(ShadowDialog.getLatestDialog());
            assertTrue(activity.isFinishing());
            assertEquals(ContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Without a choice of non-personalized ads, the extras carry no npa key.
            assertNull(adExtras().getString("npa"));
        }
    }

    @Test
    public void theManifestsReceiverGetsBroadcastsAddressedToIt() {
        Application application = RuntimeEnvironment.getApplication();
        // Index 0 of the registered receivers is taken as the manifest's receiver and checked to
        // be KeyboardEmojiReceiver.
        BroadcastReceiver receiver = shadowOf(application).getRegisteredReceivers().get(0).getBroadcastReceiver();
        assertTrue(receiver instanceof KeyboardEmojiReceiver);
        application.sendBroadcast(new Intent().setComponent(new ComponentName(application, KeyboardEmojiReceiver.class)));
        // Idling the main looper delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(receiver.getPendingResult());
        // Handling the broadcast starts no activity and writes nothing to the default preferences.
        assertNull(shadowOf(application).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getAll().isEmpty());
    }
}
