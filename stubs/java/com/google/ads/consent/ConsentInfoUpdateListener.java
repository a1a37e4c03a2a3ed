package com.google.ads.consent;

/** Stand-in for the consent library's update listener (library not served by any registry here). */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
