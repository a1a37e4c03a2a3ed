/*
 * Runs a headphone check: it plays one sample through the left channel, the right or both, shows
 * whether a headset cable and microphone are plugged in, and mirrors headset remote key presses in
 * an image. A one-stream SoundPool made in onCreate holds the sample. onPause unloads the sample
 * and pauses playback, and onResume resumes and loads it again, so soundId is set by the latest
 * load. Plug state arrives through a receiver registered in onResume and unregistered in onStop.
 * Ads and the back path follow the same flow as the pager test screen: banner and interstitial on
 * resume under the stored flags, and an interstitial shown before finishing.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rp.audioearbudtest.equalizer.kk.AppConstants;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;
import com.rp.audioearbudtest.equalizer.kk.R;

public class HeadPhoneTestActivity extends AppCompatActivity {

    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Set by the latest load call; replaced on each resume because onPause unloads the earlier
     * sample.
     */
    private int soundId;
    ImageView ivLeftInd, ivRightInd;
    TextView tvBoth, tvLeft, tvRight;

    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    InterstitialAd ad_mob_interstitial;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_headphone_test);

        EUGeneralHelper.is_show_open_ad = true;

        // Limited to one stream with media usage and music content, so at most one playback sounds
        // at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();

        // load returns the id at once while the sample is decoded in the background.
        soundId = soundPool.load(this, R.raw.musico, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });

        ivLeftInd = findViewById(R.id.ivLeftInd);
        ivRightInd = findViewById(R.id.ivRightInd);
        tvBoth = findViewById(R.id.tvBoth);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void playLeft(View view) {
        ivLeftInd.setVisibility(View.VISIBLE);
        ivRightInd.setVisibility(View.INVISIBLE);
        tvLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_blue));
        tvRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        tvBoth.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        // Arguments are left volume 1, right volume 0, priority 0, loop 0 so it plays once, and
        // rate 1 for normal speed; the sample sounds only on the left channel.
        soundPool.play(soundId, 1f, 0f, 0, 0, 1f);
    }

    public void playRight(View view) {
        ivRightInd.setVisibility(View.VISIBLE);
        ivLeftInd.setVisibility(View.INVISIBLE);
        tvLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        tvRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_blue));
        tvBoth.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        // Volumes are swapped from playLeft: left 0, right 1, so only the right channel sounds.
        soundPool.play(soundId, 0f, 1f, 0, 0, 1f);
    }

    public void playBoth(View view) {
        ivLeftInd.setVisibility(View.VISIBLE);
        ivRightInd.setVisibility(View.VISIBLE);
        tvLeft.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        tvRight.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray));
        // Full volume on both channels; the Both button uses bg_blue1 where the single-side
        // buttons use bg_blue.
        tvBoth.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_blue1));
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unloading comes before autoPause; onResume calls autoResume and loads the sample again
        // under a new id.
        soundPool.unload(soundId);
        soundPool.autoPause();
        ivLeftInd.setVisibility(View.INVISIBLE);
        ivRightInd.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters through the application context, the same context used to register in
        // onResume.
        getApplicationContext().unregisterReceiver(mReceiver);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is a sticky broadcast, so registering in onResume delivers the
            // current plug state at once and the labels refresh on each return to the screen.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // Both extras default to -1 when missing, which falls into the cannot-determine
                // branches.
                int state = intent.getIntExtra("state", -1);
                int microphone = intent.getIntExtra("microphone", -1);

                TextView tvCableState = findViewById(R.id.tvCableState);
                TextView tvMicState = findViewById(R.id.tvMicState);

                // State 0 means unplugged and state 1 plugged. E.g. state 1 with microphone 0 sets
                // cable to yes and microphone to no; state 0 asks for the cable whatever the
                // microphone value is.
                switch (state) {
                    case 0:
                        tvCableState.setText(R.string.no);
                        tvMicState.setText(R.string.insert_cable);
                        break;
                    case 1:
                        tvCableState.setText(R.string.yes);
                        switch (microphone) {
                            case 0:
                                tvMicState.setText(R.string.no);
                                break;
                            case 1:
                                tvMicState.setText(R.string.yes);
                                break;
                            default:
                                tvMicState.setText(R.string.cannot_determine);
                                break;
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
    public void onDestroy() {
        super.onDestroy();
        // Frees the pool's native resources; the field is nulled so the released pool is not
        // referenced again.
        soundPool.release();
        soundPool = null;
        ivLeftInd.setVisibility(View.INVISIBLE);
        ivRightInd.setVisibility(View.INVISIBLE);
    }

    /**
     * Returning true consumes the key, so the volume keys don't change system volume on this
     * screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ImageView imageView = findViewById(R.id.pultIV);
        // Back is handled first and routed through onBackPressed so the interstitial path still
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_plus));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_minus));
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor_hook));
            return true;
        }
    }

    /**
     * The image resets to neutral on release of volume up, volume down, the headset hook or voice
     * assist. Voice assist has no pressed image in onKeyDown.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ImageView imageView = findViewById(R.id.pultIV);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.headset_remote_hor));
            return true;
        }
        // Keys outside the four listed pass on to the default handling.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on the application context, so onStop must unregister from that same context.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        getApplicationContext().registerReceiver(mReceiver, filter);
        // autoResume restarts streams that onPause paused; the load below replaces the sample that
        // onPause unloaded.
        soundPool.autoResume();
        soundId = soundPool.load(this, R.raw.musico, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });

        // Runs on every resume, the same as in the test screen, so each return replaces the banner
        // and starts another interstitial load.
        AdMobConsent();
    }

    /**
     * With no stored values both flags read false, so an online device reaches AdsProcess and then
     * hides the ad area there.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * Hides the ad area with GONE, so it takes no space in the layout.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Each resume builds a fresh AdView whose request starts before it is put in the layout.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // A resume replaces the banner of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    private AdSize getAdSize() {
        // The banner height adapts to the current orientation and to the screen width in dp, e.g.
        // 360 dp wide on a 360 dp screen.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            // The field is filled only when the load callback runs; a back press before then finds
            // it null and finishes without an ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad flags are checked in the same order as in the test screen.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {
        // Shows only a loaded ad and only while the process is at least STARTED; either miss
        // finishes straight away.
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Dismissal and a failed show both end in BackScreen. On show the field is cleared so
            // the same ad cannot be shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    BackScreen();

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        // The callback is attached before show so that the callbacks reach this screen.
        ad_mob_interstitial.show(this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        // Set back to true on every exit path, including after an interstitial closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Follows finish so the exit transition applies to this screen closing.
        AppConstants.overridePendingTransitionExit(this);
    }
}
