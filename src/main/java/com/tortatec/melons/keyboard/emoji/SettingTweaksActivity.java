/*
 * Settings screen with one switch that mirrors the stored ad-consent choice. Tapping the switch or
 * its row opens the consent dialog. The dialog stores the choice made there, and that choice sets
 * the switch again.
 */
package com.tortatec.melons.keyboard.emoji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evranix.consent.ConsentFormListener;
import com.evranix.consent.ConsentStatus;
import com.evranix.consent.GDPRHelper;

public class SettingTweaksActivity extends AppCompatActivity {

    private SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar actionBarToolbar = findViewById(R.id.title_rel);
        setSupportActionBar(actionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
        }
        // The toolbar's up arrow acts like Back and closes this screen.
        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        switchCompat = findViewById(R.id.gdpr_switch);
        ConsentStatus consentStatus = GDPRHelper.getGDPRConsentStatus(getApplicationContext());
        // Only NON_PERSONALIZED shows the switch off; UNKNOWN shows it on, the same as
        // PERSONALIZED.
        switchCompat.setChecked(consentStatus != ConsentStatus.NON_PERSONALIZED);
        // A tap flips the switch at once. The dialog can't be dismissed without a choice, though,
        // and its callback then overwrites the switch with the real result.
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        findViewById(R.id.gdpr_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * The dialog saves the choice itself; this callback only updates the switch.
     */
    private void showDialog() {
        GDPRHelper.showConsentDialog(SettingTweaksActivity.this, "#53D41E", new ConsentFormListener() {
            @Override
            public void onConsentUpdate(ConsentStatus status) {
                switchCompat.setChecked(status != ConsentStatus.NON_PERSONALIZED);
            }
        });
    }

    /**
     * Sends titles to the support action bar instead of the default window title, and does nothing
     * when there is no action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
