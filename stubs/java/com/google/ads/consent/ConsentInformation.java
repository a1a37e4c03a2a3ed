package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent library's ConsentInformation (not served by any registry here): the
 * status is kept in SharedPreferences and an update answers it on the main thread. There is no
 * consent server to locate the request, so its location counts as unknown.
 */
public class ConsentInformation {

    private static final String KEY_STATUS = "consent_status";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ConsentInformation", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(
                ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()))));
    }

    /**
     * Always true here; the consent library decides this from its server's reply.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
