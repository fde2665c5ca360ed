package com.evranix.consent;

/**
 * Where the user is, stored by GDPRHelper as -1, 1 and 0.
 */
public enum ConsentInfoStatus {
    UNKNOWN, EEA, NON_EEA
}
