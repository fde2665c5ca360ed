package com.evranix.consent;

/**
 * The user's choice on the consent dialog, stored by GDPRHelper as 0, 1 and 2.
 */
public enum ConsentStatus {
    UNKNOWN, PERSONALIZED, NON_PERSONALIZED
}
