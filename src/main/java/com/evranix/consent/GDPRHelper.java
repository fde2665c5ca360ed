/*
 * Keeps the user's ad-consent choice and EEA location flag as integers in the default shared
 * preferences, and shows at most one full-screen consent dialog at a time. requestConsentInfo
 * passes the location lookup to LocationAsyncTask, which reports to the caller's listener.
 * showConsentDialog loads a bundled HTML page into a WebView and relabels its two buttons in the
 * locale the page asks for; tapping a button saves the chosen status. Both entry points share the
 * static dialog field, and each first dismisses and clears any dialog it holds. The getters map
 * stored integers back to enum values.
 */
package com.evranix.consent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class GDPRHelper {


    /**
     * Private so the class is used only through its static methods.
     */
    private GDPRHelper() {

    }

    /**
     * Stored location flag: 0 maps to NON_EEA and 1 to EEA; absent (read as -1) or any other value
     * maps to UNKNOWN. It is package-visible, so other classes in this package can use the same
     * key.
     */
    static final String GDPR_LOCATION_STATE_KEY = "gdpr_location_state_key";
    /**
     * Stored consent: 0 or absent is UNKNOWN, 1 is PERSONALIZED and 2 is NON_PERSONALIZED; any
     * other value is also read as NON_PERSONALIZED.
     */
    private static final String GDPR_CONSENT_STATE_KEY = "gdpr_consent_state_key";
    /**
     * The dialog now held, if any. It is reset to null whenever this class dismisses a dialog, so
     * only one exists at a time.
     */
    private static Dialog consentDialog;

    /**
     * With cachedLocation true, a stored flag ends the call with onRequestFail and no new lookup.
     * The lookup still runs when no flag is stored (-1), or when the flag is EEA (1) and consent
     * is still UNKNOWN, so a user who has yet to choose is not skipped. For example, stored 0 with
     * any consent ends the call, stored 1 with consent 2 ends it, and stored 1 with consent 0 goes
     * on. With cachedLocation false the lookup always runs.
     */
    public static void requestConsentInfo(Context context, boolean cachedLocation, ConsentInfoUpdateListener consentInfoUpdateListener) {
        // Closing a dialog left open before the new request keeps the shared field from pointing
        // at a stale dialog.
        if (consentDialog != null) {
            if (consentDialog.isShowing()) {
                consentDialog.dismiss();
            }
            consentDialog = null;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        ConsentStatus consentStatus = getGDPRConsentStatus(context);
        int isInEUInt = sharedPreferences.getInt(GDPR_LOCATION_STATE_KEY, -1);
        if (cachedLocation) {
            if (isInEUInt != -1 && !((isInEUInt == 1) && (consentStatus == ConsentStatus.UNKNOWN))) {
                consentInfoUpdateListener.onRequestFail();
                return;
            }
        }
        // The task gets the listener and the preferences before it runs. It runs on the shared
        // thread pool, so it can run alongside other AsyncTasks.
        LocationAsyncTask locationAsyncTask = new LocationAsyncTask();
        locationAsyncTask.setConsentInfoUpdateListener(consentInfoUpdateListener);
        locationAsyncTask.setSharedPreferences(sharedPreferences);
        locationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * gdprHexColor must be a string Color.parseColor accepts, such as "#53D41E"; otherwise that
     * call throws IllegalArgumentException before anything is shown. The dialog can't be cancelled
     * or closed with Back, so it ends only when one of the two choices is tapped. That tap saves
     * the status, dismisses the dialog and then calls the listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void showConsentDialog(final Activity activity, String gdprHexColor, final ConsentFormListener consentFormListener) {
        if (consentDialog != null) {
            if (consentDialog.isShowing()) {
                consentDialog.dismiss();
            }
            consentDialog = null;
        }
        consentDialog = new Dialog(activity, R.style.FullScreenDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.gdpr_consent_dialog_layout, null, false);
        consentDialog.setContentView(view);
        WebView webView = view.findViewById(R.id.gdpr_webview);
        final TextView personalizedTextView = view.findViewById(R.id.gdpr_personalized);
        final TextView nonPersonalizedTextView = view.findViewById(R.id.gdpr_non_personalized);
        final FrameLayout frameLayout = view.findViewById(R.id.gdpr_personalized_parent);
        frameLayout.setBackgroundColor(Color.parseColor(gdprHexColor));
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must be on for the bundled page to load the consent URL that sets the button
        // labels.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The page reports its language by loading a consent-scheme URL whose query is a
            // locale code. Everything after the "consent?" prefix becomes the language, e.g.
            // "...?de" gives Locale("de") and German button texts. Returning true stops the
            // WebView from loading that URL; any other URL gets the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every URL the page loads is written to the error log under the tag "help".
                Log.e("help", "url = " + url);
                if (url.startsWith("mopub://consent")) {
                    String localeStr = url.replace("mopub://consent?", "");
                    Locale locale = new Locale(localeStr);
                    String nonPersonalizedText = getLocaleStringResource(locale, R.string.text_non_personalized, activity);
                    String personalizedText = getLocaleStringResource(locale, R.string.text_personalized, activity);
                    nonPersonalizedTextView.setText(nonPersonalizedText);
                    personalizedTextView.setText(personalizedText);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        });

        nonPersonalizedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2 is the stored code for NON_PERSONALIZED. The field is cleared before the
                // listener runs, so a listener that opens a new dialog starts from null.
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putInt(GDPR_CONSENT_STATE_KEY, 2).apply();
                consentDialog.dismiss();
                consentDialog = null;
                consentFormListener.onConsentUpdate(ConsentStatus.NON_PERSONALIZED);
            }
        });

        personalizedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 is the stored code for PERSONALIZED, as read back by getGDPRConsentStatus.
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putInt(GDPR_CONSENT_STATE_KEY, 1).apply();
                consentDialog.dismiss();
                consentDialog = null;
                consentFormListener.onConsentUpdate(ConsentStatus.PERSONALIZED);
            }
        });
        consentDialog.setCancelable(false);
        // Returning true for Back consumes the key, so together with setCancelable(false) the
        // dialog can't be dismissed without a choice; other keys pass through.
        consentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // The page is handed over as a string with its own MIME type and encoding rather than
        // loaded from a URL.
        webView.loadData(loadStringFromRawResource(activity.getResources(), R.raw.gdpr), "text/html", "UTF-8");
        Window window = consentDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        consentDialog.show();
    }

    /**
     * Reads the stored flag only and never starts a lookup, so the result is UNKNOWN until
     * something has stored 0 or 1.
     */
    public static ConsentInfoStatus getConsentInfoStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int consentInfoStatus = sharedPreferences.getInt(GDPR_LOCATION_STATE_KEY, -1);
        if (consentInfoStatus == 0) {
            return ConsentInfoStatus.NON_EEA;
        } else if (consentInfoStatus == 1) {
            return ConsentInfoStatus.EEA;
        } else {
            return ConsentInfoStatus.UNKNOWN;
        }
    }

    /**
     * An absent key reads as 0, so a fresh install reports UNKNOWN.
     */
    public static ConsentStatus getGDPRConsentStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int consentInfoStatus = sharedPreferences.getInt(GDPR_CONSENT_STATE_KEY, 0);
        if (consentInfoStatus == 0) {
            return ConsentStatus.UNKNOWN;
        } else if (consentInfoStatus == 1) {
            return ConsentStatus.PERSONALIZED;
        } else {
            return ConsentStatus.NON_PERSONALIZED;
        }
    }

    /**
     * Sets consent without the dialog: true stores 1 (PERSONALIZED) and false stores 2
     * (NON_PERSONALIZED). apply writes to disk in the background, but later reads through the same
     * preferences see the new value at once.
     */
    public static void updateGDPRConsentStatus(Context context, boolean consent) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt(GDPR_CONSENT_STATE_KEY, consent ? 1 : 2).apply();
    }

    /**
     * An error while closing is ignored, since the text has already been read by then.
     */
    private static String loadStringFromRawResource(Resources res, int resourceId) {
        InputStream inputStream = res.openRawResource(resourceId);
        String htmlString = streamToString(inputStream);
        try {
            inputStream.close();
        } catch (IOException igonred) {
        }
        return htmlString;
    }

    /**
     * Reads line by line with the platform default charset and adds "\n" after each line, so any
     * non-empty result ends with a newline. A read error stops the loop and returns the text read
     * so far.
     */
    private static String streamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String newLine;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((newLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(newLine + "\n");
            }
        } catch (IOException ingonred) {
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up one string in the given locale without changing the app's locale. From API 17 on, a
     * copy of the configuration with the new locale builds a separate context, leaving the
     * activity's resources untouched.
     */
    private static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.content.res.Configuration config = new android.content.res.Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else {
            // Before API 17, the shared Resources configuration is switched to the requested
            // locale, read, then switched back, so the rest of the app keeps its own language.
            android.content.res.Resources resources = context.getResources();
            android.content.res.Configuration resourcesConfiguration = resources.getConfiguration();
            // save the current locale
            Locale currentLocale = resourcesConfiguration.locale;
            // set to requested locale
            resourcesConfiguration.locale = requestedLocale;
            // fetch the localized resource string
            resources.updateConfiguration(resourcesConfiguration, null);
            result = resources.getString(resourceId);
            // restore the current locale
            resourcesConfiguration.locale = currentLocale;
            resources.updateConfiguration(resourcesConfiguration, null);
        }
        return result;
    }
}
