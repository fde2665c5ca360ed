package com.evranix.consent;

/**
 * Told the outcome of GDPRHelper.requestConsentInfo, on the main thread.
 */
public interface ConsentInfoUpdateListener {
    void onRequestSuccess(ConsentInfoStatus consentInfoStatus);

    void onRequestFail();
}
