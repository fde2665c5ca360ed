package com.evranix.consent;

/**
 * Told the choice once the user taps a button of the consent dialog.
 */
public interface ConsentFormListener {
    void onConsentUpdate(ConsentStatus consentStatus);
}
