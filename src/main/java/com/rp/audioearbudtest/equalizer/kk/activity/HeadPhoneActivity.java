/*
 * Runs a headphone test screen: it plays one bundled sample to the left, right or both channels,
 * shows whether a headset and its microphone are plugged in, and swaps a remote-control image
 * while headset keys are held. A one-stream SoundPool is built in onCreate, its sample is unloaded
 * in onPause, loaded again in onResume and the pool is released in onDestroy. The plug receiver is
 * registered on the application context in onResume and removed in onStop. Each resume also runs
 * the ad decision in AdMobConsent, and a back press may show a loaded interstitial before the
 * screen finishes.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;

public class HeadPhoneActivity extends AppCompatActivity {

    TextView tvBoth,tvLeft,tvRight;
    ImageView ivLeftInd,ivRightInd;
    /**
     * Built with a limit of one stream and shared by the three play methods; it is null after
     * onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Id of the loaded sample; onPause unloads it and onResume stores the id of a fresh load.
     */
    private int soundId;
    RelativeLayout adLayout;
    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;
    /**
     * Null until a load succeeds, and set back to null on load failure or once the ad is shown;
     * ShowAdMobInterstitialAd checks it before showing.
     */
    InterstitialAd ad_mob_interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headphonetest);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1).setAudioAttributes(audioAttributes)
                .build();

        // SoundPool.load returns the id at once while the sample is decoded in the background.
        soundId = soundPool.load(this, R.raw.musico, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sndPool, int sampleId, int status) {
            }
        });


        adLayout = findViewById(R.id.ad_layout);

        ivLeftInd = findViewById(R.id.ivLeftInd);
        ivRightInd = findViewById(R.id.ivRightInd);

        tvBoth = findViewById(R.id.tvBoth);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);

        View backIV = findViewById(R.id.iv_back);

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The View argument is not read; the method marks the left side and plays on the left channel
     * only.
     */
    public void playLeft(View view) {

            ivLeftInd.setVisibility(View.VISIBLE);
            ivRightInd.setVisibility(View.INVISIBLE);

            tvLeft.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_blue));
            tvRight.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));
            tvBoth.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));

            // Arguments are left volume, right volume, priority, loop and rate: 1 and 0 send the
            // sample only to the left earpiece, loop 0 plays it once, and rate 1 keeps normal
            // speed.
            soundPool.play(soundId, 1, 0, 0, 0, 1);

    }

    public void playRight(View view) {

            ivRightInd.setVisibility(View.VISIBLE);
            ivLeftInd.setVisibility(View.INVISIBLE);

            tvLeft.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));
            tvRight.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_blue));
            tvBoth.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));

            // Volumes 0 and 1 mirror playLeft, so only the right earpiece sounds.
            soundPool.play(soundId, 0, 1, 0, 0, 1);
    }

    public void playBoth(View view) {

            ivLeftInd.setVisibility(View.VISIBLE);
            ivRightInd.setVisibility(View.VISIBLE);
            tvLeft.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));
            tvRight.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray));
            // The both tab is marked with bg_blue1, and the sample plays at full volume on both
            // channels.
            tvBoth.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_blue1));
            soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unloading frees the sample while the screen is hidden, and autoPause pauses any stream
        // still playing; onResume undoes both with autoResume and a new load.
        soundPool.unload(soundId);
        soundPool.autoPause();
        ivLeftInd.setVisibility(View.INVISIBLE);
        ivRightInd.setVisibility(View.INVISIBLE);
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering in onResume delivers the current
     * plug state at once and fills the labels without waiting for a change.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint({"DefaultLocale", "SetTextI18n", "Assert"})
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // Missing extras read as -1 and land in the cannot-determine branches; state 0
                // means unplugged, 1 means plugged, and microphone 1 means the headset has one.
                int state = intent.getIntExtra("state", -1);
                int microphone = intent.getIntExtra("microphone", -1);
                TextView tvCableState = findViewById(R.id.tvCableState);
                TextView tvMicState = findViewById(R.id.tvMicState);

                switch (state) {
                    case 0:
                        tvCableState.setText(R.string.no);
                        tvMicState.setText(R.string.insert_cable);
                        break;
                    case 1:
                        tvCableState.setText(R.string.yes);
                        // Example: state 1 with microphone 0 shows yes for the cable and no for
                        // the microphone.
                        switch (microphone) {
                            case 0:
                                tvMicState.setText(R.string.no);
                                break;
                            case 1:
                                tvMicState.setText(R.string.yes);
                                break;
                            default:
                                tvMicState.setText(R.string.cannot_determine);
                        }
                        break;
                    default:
                        tvCableState.setText(R.string.cannot_determine);
                        tvMicState.setText(R.string.cannot_determine);
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        Context context = getApplicationContext();
        // Must be the same application context used in onResume, since a receiver is removed from
        // the context it was registered on.
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and nulled here, so no method may use soundPool after onDestroy.
        soundPool.release();
        soundPool = null;
        ivLeftInd.setVisibility(View.INVISIBLE);
        ivRightInd.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ImageView iv = findViewById(R.id.pultIV);
        // Returning true consumes the key, so the volume keys change only the picture and not the
        // system volume; onKeyUp puts the idle image back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_hook));
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_plus));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_minus));
                return true;
            // Back ends the screen directly here, without the interstitial path that onBackPressed
            // and the back icon use.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ImageView iv = findViewById(R.id.pultIV);
        switch (keyCode) {
            // Voice assist also resets the image, though onKeyDown does not change the image for
            // it.
            case KeyEvent.KEYCODE_VOICE_ASSIST:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor));
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        Context context = getApplicationContext();
        context.registerReceiver(mReceiver, filter);
        soundPool.autoResume();

        // Loaded again because onPause unloaded the sample, and the new id replaces the old one in
        // soundId.
        soundId = soundPool.load(this, R.raw.musico, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sndPool, int sampleId, int status) {
            }
        });

        // Runs on every resume, so each resume replaces the banner in adLayout.
        AdMobConsent();
    }

    /**
     * Ads are shown only if REMOVE_ADS is unset and the device is online; an EEA user with no
     * stored consent goes to DoConsentProcess, and each other case goes to AdsProcess or hides the
     * ad area.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else AdsProcess();
            } else HideViews();
        } else HideViews();
    }

    private void AdsProcess() {
        // MyApplication stores this key on each start, so the true default applies only if that
        // step did not run.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true)) {

            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // GONE removes the ad area from the layout as well as hiding it.
        adLayout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // npa set to 1 asks AdMob for non-personalized ads; the bundle is attached only when
        // SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        // The unit id was parsed from the native string in MyApplication.onCreate.
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);

        adView.loadAd(banner_adRequest);

        // A resume replaces the banner of the last one, and shows the area that an offline
        // resume hid.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }

    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        // The adaptive banner is sized for the width in the current orientation; on a screen 411
        // dp wide, the banner is built for 411 dp.
        int screenWidthDp = configuration.screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Loading is asynchronous; the callbacks below only set or clear ad_mob_interstitial,
            // and the ad is shown later from onBackPressed.
            InterstitialAd.load(
                    this, EUGeneralHelper.ad_mob_interstitial_ad_id,
                    interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // ad_mob_interstitial stays null until an ad is loaded.
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Clearing it on failure makes a later back press finish the screen
                            // without an ad.
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // An ad is shown only while the app process is at least STARTED; otherwise the screen
            // finishes at once.
            if (ProcessLifecycleOwner.get().getLifecycle()
                    .getCurrentState()
                    .isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else BackScreen();
        } else BackScreen();
    }

    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // The callback is set before show so that dismissal and a failed show both end in
            // BackScreen, which closes the screen.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once shown so the same ad object is not shown again; the dismiss
                    // callback still closes the screen.
                    ad_mob_interstitial = null;
                }
            });

        }

        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.show(this);
            // is_show_open_ad stays false while the interstitial is up, and BackScreen sets it
            // true again.
            EUGeneralHelper.is_show_open_ad = false;
        }
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Here the default is false, unlike in AdsProcess, so an unset flag skips the
        // interstitial; when an ad is shown, the screen finishes only after it closes.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            }else BackScreen();
        }else BackScreen();
    }
}
