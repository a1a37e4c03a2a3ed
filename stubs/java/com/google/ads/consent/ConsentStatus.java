package com.google.ads.consent;

/** Stand-in for the consent library's ConsentStatus (library not served by any registry here). */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
