package com.rp.audioearbudtest.equalizer.kk.ads;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rp.audioearbudtest.equalizer.kk.R;

/**
 * Info screen opened from the home screen: rate the app, share it, or change the ad consent.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // The back icon behaves like the system Back key and closes this screen.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.info_rel_rate).setOnClickListener(v -> EUGeneralClass.RateApp(this));
        findViewById(R.id.info_rel_share).setOnClickListener(v -> EUGeneralClass.ShareApp(this));
        // This lets the user return to the ad consent choice at any later time.
        findViewById(R.id.info_rel_consent).setOnClickListener(v -> EUGeneralClass.DoConsentProcessSetting(this, this));
    }
}
