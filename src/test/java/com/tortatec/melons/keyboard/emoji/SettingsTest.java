/*
 * Checks the settings screen: its toolbar, and a switch that mirrors the stored consent choice.
 * Tapping either the switch's row or the switch itself opens the consent dialog.
 */
package com.tortatec.melons.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.evranix.consent.GDPRHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built through setup, so the activity is created, started and resumed.
     */
    private static SettingTweaksActivity settings() {
        return Robolectric.buildActivity(SettingTweaksActivity.class).setup().get();
    }

    /**
     * Clicks a button in the most recently shown dialog, here the consent dialog's personalized or
     * non-personalized button.
     */
    private static void choose(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void toolbarIsTitledSettingsAndItsUpArrowGoesBack() {
        SettingTweaksActivity activity = settings();
        Toolbar toolbar = activity.findViewById(R.id.title_rel);
        assertEquals("Settings", toolbar.getTitle().toString());
        // The up arrow is the toolbar's ImageButton child, so clicking every such child presses
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchShowsTheChoiceAndReopensTheConsentDialog() {
        SettingTweaksActivity activity = settings();
        SwitchCompat gdprSwitch = activity.findViewById(R.id.gdpr_switch);
        // With no choice stored, the switch starts checked.
        assertTrue(gdprSwitch.isChecked());
        activity.findViewById(R.id.gdpr_parent).performClick();
        choose(com.evranix.consent.R.id.gdpr_non_personalized);
        // Choosing non-personalized unchecks the switch at once, without rebuilding the activity.
        assertFalse(gdprSwitch.isChecked());
        gdprSwitch.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choose(com.evranix.consent.R.id.gdpr_personalized);
        assertTrue(gdprSwitch.isChecked());

        // The choice is stored directly, without the dialog, and a newly built settings screen
        // reads it back as unchecked.
        GDPRHelper.updateGDPRConsentStatus(RuntimeEnvironment.getApplication(), false);
        assertFalse(((SwitchCompat) settings().findViewById(R.id.gdpr_switch)).isChecked());
    }
}
