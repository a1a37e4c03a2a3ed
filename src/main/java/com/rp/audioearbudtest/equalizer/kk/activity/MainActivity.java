/*
 * Runs a six-page test pager whose last page shows the result, and sets the title as the pages
 * move. On each resume it reads stored flags, and when ads are not removed and the device is
 * online it either loads an interstitial or starts the consent process. Back presses from the
 * system or the back icon go through the same path. That path shows the loaded interstitial only
 * when the flags allow it and the app is in the foreground. Every exit ends in BackScreen, which
 * turns app-open ads back on and finishes the activity.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.adapter.PagerAdapter;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;
import com.rp.audioearbudtest.equalizer.kk.helper.CustomViewPager;

public class MainActivity extends AppCompatActivity {

    /**
     * Static and reassigned in each onCreate, so the page listener below reads the pager through
     * this field rather than through a local.
     */
    public static CustomViewPager viewPager;
    public static MediaPlayer mp;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;

    static {
        mp = new MediaPlayer();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        viewPager = findViewById(R.id.pagerIntroSlider);

        // The 6 matches the six titles the scroll callback sets for items 0 through 5.
        final PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), 6);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reads getCurrentItem rather than the position argument, so the title follows the
                // committed page as scroll callbacks fire. An item outside 0 to 5 leaves the title
                // unchanged.
                if (viewPager.getCurrentItem() == 0) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Test 1");
                } else if (viewPager.getCurrentItem() == 1) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Test 2");
                } else if (viewPager.getCurrentItem() == 2) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Test 3");
                } else if (viewPager.getCurrentItem() == 3) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Test 4");
                } else if (viewPager.getCurrentItem() == 4) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Test 5");
                } else if (viewPager.getCurrentItem() == 5) {
                    TextView tv_title = findViewById(R.id.tv_title);
                    tv_title.setText("Result");
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Swiping is turned off while the pager settles and turned back on once it is
                // idle. A dragging state changes nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.setPagingEnabled(true);
                }

                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    viewPager.setPagingEnabled(false);
                }
            }
        });
        // The back icon calls onBackPressed so it takes the same ad-then-finish path as the system
        // back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a new interstitial is requested each time the activity comes
        // back to the front.
        AdMobConsent();
    }

    /**
     * Does nothing when REMOVE_ADS is true or the device is offline. EEA users with no stored
     * consent go to the consent process, and everyone else goes to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false) && EUGeneralClass.isOnline(this)) {
            boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
            if (isEEA) {
                boolean isConsetSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                if (isConsetSet) {
                    AdsProcess();
                } else {
                    EUGeneralClass.DoConsentProcess(this, this);
                }
            } else {
                AdsProcess();
            }
        }
    }

    //check ads conditions before load ads
    private void AdsProcess() {
        // Defaults to true when the key is missing, so an ad is still requested. onBackPressed
        // reads the same key with a default of false, so in that case the ad is loaded but not
        // shown.
        boolean is_google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        if (is_google_play_store_user) {
            LoadAdMobInterstitialAd();
        }
    }

    /**
     * Load AdMob Interstitial Ad
     */
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");//pass 1 for Non-Personalized Ads
            // When stored consent asks for non-personalized ads, the extras bundle is attached to
            // the request; otherwise a plain request is built.
            boolean isNonPersonalizedAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (isNonPersonalizedAds) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }
            // Loading is asynchronous, and the callback leaves either the ad or null in the field.
            // A back press before loading ends sees null and finishes at once.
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
            // An exception while building or starting the request is printed and leaves the field
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad only when one is loaded and the whole process is at least STARTED; otherwise it
     * finishes straight away.
     */
    private void ShowAdMobInterstitialAd() {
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
            // The callback is set before show so that both dismissal and a failed show end in
            // BackScreen.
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
                    // Clearing the field once the ad is on screen keeps the same ad from being
                    // shown twice.
                    ad_mob_interstitial = null;
                }

            });
        }
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.show(this);
            EUGeneralHelper.is_show_open_ad = false;//set false not to show app open ads on other activity
        }
    }

    /**
     * Every exit from this screen passes through here.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;//set true to show app open ads on other activity
        finish();
    }

    /**
     * Does not call super. Finishing is left to BackScreen, either directly or after the
     * interstitial closes.
     */
    @Override
    public void onBackPressed() {
        boolean is_google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (is_google_play_store_user) {
            boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
            if (!remove_ads) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }
}
