package com.evranix.consent;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the ad service whether the request comes from the EEA, stores the answer under
 * GDPRHelper.GDPR_LOCATION_STATE_KEY and reports it. Any failure reports onRequestFail and stores
 * nothing, so a location known before stays.
 */
class LocationAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The system property that points the lookup at another service, such as a local stand-in.
     */
    static final String LOCATION_URL_PROPERTY = "consent.location.url";
    private static final String DEFAULT_LOCATION_URL = "https://adservice.google.com/getconfig/pubvendors";

    private ConsentInfoUpdateListener consentInfoUpdateListener;
    private SharedPreferences sharedPreferences;

    void setConsentInfoUpdateListener(ConsentInfoUpdateListener consentInfoUpdateListener) {
        this.consentInfoUpdateListener = consentInfoUpdateListener;
    }

    void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns true for the EEA, false outside it, and null when the service can't tell.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(LOCATION_URL_PROPERTY, DEFAULT_LOCATION_URL));
            connection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return new JSONObject(body.toString()).getBoolean("is_request_in_eea_or_unknown");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isInEEA) {
        if (isInEEA == null) {
            consentInfoUpdateListener.onRequestFail();
            return;
        }
        sharedPreferences.edit().putInt(GDPRHelper.GDPR_LOCATION_STATE_KEY, isInEEA ? 1 : 0).apply();
        consentInfoUpdateListener.onRequestSuccess(isInEEA ? ConsentInfoStatus.EEA : ConsentInfoStatus.NON_EEA);
    }
}
