/*
 * Hosts a six-page test flow in a pager and manages ads around leaving it. onCreate wires the
 * pager, whose scroll callback sets the header title from the current page, and the back arrow.
 * onResume loads a banner and an interstitial when the two stored flags allow it and the device is
 * online; otherwise it hides the ad area. Back presses go through onBackPressed, which either
 * shows the loaded interstitial and finishes after it closes, or finishes at once through
 * BackScreen. EUGeneralHelper.is_show_open_ad is set true on create and on leaving, and false
 * right after an interstitial is shown.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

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
import com.rp.audioearbudtest.equalizer.kk.adapter.PagerAdapter;
import com.rp.audioearbudtest.equalizer.kk.helper.CustomViewPager;

public class AudioTestActivity extends AppCompatActivity {
    /**
     * Public and static, so it is reachable through the class without an instance; each onCreate
     * replaces it with the pager of the newest screen.
     */
    public static CustomViewPager viewPager;
    /**
     * Created once when the class loads and shared by every instance of this activity, not made
     * per screen.
     */
    public static MediaPlayer mp = new MediaPlayer();
    Animation push_animation;

    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * Holds the last interstitial that finished loading; null before any load completes, after a
     * failed load, and once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_audio_test);

        EUGeneralHelper.is_show_open_ad = true;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        viewPager = findViewById(R.id.pagerIntroSlider);
        // The adapter is given a count of 6, and onPageScrolled has titles for items 0 to 5.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), 6);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keys off the current item rather than the scroll position; e.g. while item 2 is
                // current the title reads Test 3, and item 5 reads Result. Any other item leaves
                // the title unchanged.
                if (viewPager.getCurrentItem() == 0) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Test 1");
                } else if (viewPager.getCurrentItem() == 1) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Test 2");
                } else if (viewPager.getCurrentItem() == 2) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Test 3");
                } else if (viewPager.getCurrentItem() == 3) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Test 4");
                } else if (viewPager.getCurrentItem() == 4) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Test 5");
                } else if (viewPager.getCurrentItem() == 5) {
                    ((TextView) findViewById(R.id.tv_title)).setText("Result");
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Paging is turned off with setPagingEnabled(false) while a swipe settles and back
                // on once the pager is idle; dragging leaves the setting as it is.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    viewPager.setPagingEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager.setPagingEnabled(true);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through onBackPressed, so it takes the same interstitial
                // path as the system back key.
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen builds a fresh request and a new
        // AdView in place of the last one.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Both stored flags default to false when unset. With no stored values, the code passes
        // this check, reaches AdsProcess when online, and ends in HideViews there.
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

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // A new AdView is built on every call, and its request starts before it is attached to the
        // layout.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // A resume replaces the banner of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    private AdSize getAdSize() {
        // Sizes an anchored adaptive banner to the screen width in dp for the current orientation;
        // e.g. a 411 dp wide screen asks for a banner 411 dp wide.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private void LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous: the field is set only when a callback fires, so a back
            // press before then finds it null and leaves at once.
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
        // An interstitial is tried only when the store-user flag is set and ads are not removed;
        // every other combination finishes directly.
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
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED; otherwise the screen
            // closes without it.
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
            // Dismissal or a failed show both lead to BackScreen, so the screen finishes only once
            // the ad is out of the way. Clearing the field on show keeps a later back press from
            // reusing the same ad.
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
        ad_mob_interstitial.show(this);
        // Set after show; BackScreen sets it true again when the ad closes.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Called after finish so the exit transition applies to this screen closing.
        AppConstants.overridePendingTransitionExit(this);
    }
}
