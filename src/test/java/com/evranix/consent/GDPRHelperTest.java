/*
 * Checks the consent helper under Robolectric. Location lookups are served by a
 * LocationServiceStub whose URL is put in the consent.location.url property that LocationAsyncTask
 * reads. Their outcomes are gathered through a listener into a shared list, and each lookup is
 * started by requestConsentInfo and waited for by idling the main looper until a report arrives.
 * Other tests drive the consent dialog's views directly and read the stored ints back through the
 * helper and the default shared preferences.
 */
package com.evranix.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortatec.melons.keyboard.emoji.MainLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adservice.LocationServiceStub;

@RunWith(RobolectricTestRunner.class)
public class GDPRHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Holds each outcome in arrival order: a ConsentInfoStatus on success, the string "fail"
     * otherwise.
     */
    private final List<Object> reports = new ArrayList<>();
    private final ConsentInfoUpdateListener infoListener = new ConsentInfoUpdateListener() {
        @Override
        public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
            reports.add(consentInfoStatus);
        }

        @Override
        public void onRequestFail() {
            reports.add("fail");
        }
    };
    private LocationServiceStub locationService;

    /**
     * Stops the service after each test, if one was started, so it doesn't outlive the test.
     */
    @After
    public void stopService() {
        if (locationService != null) {
            locationService.stop();
        }
    }

    private void serveCountry(String countryCode) throws Exception {
        locationService = new LocationServiceStub(0, countryCode);
        // Must be set before the lookup starts, because the task reads the URL from this property
        // when it runs.
        System.setProperty("consent.location.url", locationService.url());
    }

    /**
     * Returns the first report. If none comes within MainLooper's five seconds, reports.get(0)
     * throws and the test fails.
     */
    private Object lookUp(boolean cachedLocation) throws Exception {
        reports.clear();
        GDPRHelper.requestConsentInfo(context, cachedLocation, infoListener);
        MainLooper.runUntil(() -> !reports.isEmpty());
        return reports.get(0);
    }

    @Test
    public void lookupStoresAndReportsTheServicesAnswer() throws Exception {
        serveCountry("DE");
        assertEquals(ConsentInfoStatus.EEA, lookUp(false));
        // 1 is how EEA is stored; the -1 default would show that nothing was written.
        assertEquals(1, preferences.getInt("gdpr_location_state_key", -1));
        locationService.stop();
        serveCountry("US");
        // A second lookup overwrites the stored location, as the next assertion reads back.
        assertEquals(ConsentInfoStatus.NON_EEA, lookUp(false));
        assertEquals(ConsentInfoStatus.NON_EEA, GDPRHelper.getConsentInfoStatus(context));
    }

    @Test
    public void failedLookupReportsFailAndKeepsTheKnownLocation() throws Exception {
        serveCountry("FR");
        lookUp(false);
        String url = locationService.url();
        // Points the lookup at another path of the same running service; that lookup must report
        // fail.
        System.setProperty("consent.location.url", url.replace("/getconfig/pubvendors", "/nothing"));
        assertEquals("fail", lookUp(false));
        // With the service stopped the connection itself fails, which is a second kind of failure.
        locationService.stop();
        System.setProperty("consent.location.url", url);
        assertEquals("fail", lookUp(false));
        // Neither failure stored anything, so the EEA location from the first lookup remains.
        assertEquals(ConsentInfoStatus.EEA, GDPRHelper.getConsentInfoStatus(context));
    }

    @Test
    public void cachedLocationSkipsTheLookupUnlessEeaWithoutChoice() throws Exception {
        serveCountry("NO");
        preferences.edit().putInt("gdpr_location_state_key", 0).apply();
        GDPRHelper.requestConsentInfo(context, true, infoListener);
        // This is read with no looper run in between, so "fail" here was reported at once and no
        // lookup was made.
        assertEquals("fail", reports.get(0));
        preferences.edit().putInt("gdpr_location_state_key", 1).apply();
        // An EEA location with no stored choice still sends the lookup to the service.
        assertEquals(ConsentInfoStatus.EEA, lookUp(true));
        GDPRHelper.updateGDPRConsentStatus(context, true);
        reports.clear();
        GDPRHelper.requestConsentInfo(context, true, infoListener);
        // Once a choice is stored, an EEA location is also answered at once without a lookup.
        assertEquals("fail", reports.get(0));
    }

    @Test
    public void consentDialogSetsLabelsStoresTheChoiceAndReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ConsentStatus> choices = new ArrayList<>();
        GDPRHelper.showConsentDialog(activity, "#53D41E", choices::add);
        Dialog first = ShadowDialog.getLatestDialog();
        GDPRHelper.showConsentDialog(activity, "#53D41E", choices::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showing the dialog again closes the previous one, so only one stays open.
        assertFalse(first.isShowing());
        assertTrue(dialog.isShowing());

        // Both Back key events are consumed and the dialog stays open.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        WebView webView = dialog.findViewById(R.id.gdpr_webview);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("mopub://consent?"));
        TextView personalized = dialog.findViewById(R.id.gdpr_personalized);
        TextView nonPersonalized = dialog.findViewById(R.id.gdpr_non_personalized);
        // The labels are blanked so that the next assertions show that following the consent link
        // sets them.
        personalized.setText("");
        nonPersonalized.setText("");
        // Returning true means the WebView doesn't load the link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mopub://consent?en"));
        assertEquals(activity.getString(R.string.text_personalized), personalized.getText().toString());
        assertEquals(activity.getString(R.string.text_non_personalized), nonPersonalized.getText().toString());

        // A button click closes the dialog, stores the choice and passes it to the listener, in
        // the order the list then shows.
        nonPersonalized.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, GDPRHelper.getGDPRConsentStatus(context));
        GDPRHelper.showConsentDialog(activity, "#53D41E", choices::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.gdpr_personalized).performClick();
        assertEquals(ConsentStatus.PERSONALIZED, GDPRHelper.getGDPRConsentStatus(context));
        assertEquals(List.of(ConsentStatus.NON_PERSONALIZED, ConsentStatus.PERSONALIZED), choices);
    }

    @Test
    public void storedValuesReadAsTheCommentsSay() {
        assertEquals(ConsentInfoStatus.UNKNOWN, GDPRHelper.getConsentInfoStatus(context));
        assertEquals(ConsentStatus.UNKNOWN, GDPRHelper.getGDPRConsentStatus(context));
        // 7 matches no stored code: the location falls back to UNKNOWN and the consent to
        // NON_PERSONALIZED.
        preferences.edit().putInt("gdpr_location_state_key", 7).putInt("gdpr_consent_state_key", 7).apply();
        assertEquals(ConsentInfoStatus.UNKNOWN, GDPRHelper.getConsentInfoStatus(context));
        assertEquals(ConsentStatus.NON_PERSONALIZED, GDPRHelper.getGDPRConsentStatus(context));
        GDPRHelper.updateGDPRConsentStatus(context, true);
        // true is stored as 1 and false as 2, the codes ConsentStatus documents.
        assertEquals(1, preferences.getInt("gdpr_consent_state_key", 0));
        GDPRHelper.updateGDPRConsentStatus(context, false);
        assertEquals(2, preferences.getInt("gdpr_consent_state_key", 0));
    }
}
