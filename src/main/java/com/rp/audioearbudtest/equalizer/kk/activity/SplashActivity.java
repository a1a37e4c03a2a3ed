/*
 * Launcher screen that sets no layout and waits on the consent library's asynchronous lookup, made
 * with the app's publisher id. The screen moves on only from inside one of the two callbacks, and
 * each callback ends in StartMainScreen, so the app reaches StartActivity whether or not the
 * lookup succeeds.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;

/**
 * Launcher screen: stores EEA_USER from the consent library's answer (false when it fails), then
 * opens StartActivity and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The update runs asynchronously. Until a callback fires, the screen stays blank.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{EUGeneralHelper.ad_mob_pub_id}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A location that is unknown counts the same as one inside the EEA, so a user who
                // can't be placed is stored as true.
                boolean inEEA = ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown();
                FastSave.getInstance().saveBoolean("EEA_USER", inEEA);
                StartMainScreen();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                FastSave.getInstance().saveBoolean("EEA_USER", false);
                StartMainScreen();
            }
        });
    }

    /**
     * finish() takes the splash off the back stack, so Back on StartActivity doesn't come back
     * here.
     */
    private void StartMainScreen() {
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
        finish();
    }
}
