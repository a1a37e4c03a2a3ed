/*
 * Registers for every activity's lifecycle, to track the screen the ad can appear over. It also
 * registers for the process lifecycle, whose onStart fires when the app as a whole comes to the
 * foreground. On that start, if the gates pass and an ad is already loaded, the ad is shown over
 * the current activity; otherwise a load begins for a later start. Loads start only from onStart
 * or from a dismissal, so the first foreground start of a process can only load.
 */
package com.rp.audioearbudtest.equalizer.kk.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, unless a screen cleared
 * is_show_open_ad, ads are removed, or the install is not from the Play Store. The ad for the next
 * time is loaded on each start.
 */
public class AppOpenManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Used as the load context, so a load holds no activity.
     */
    private final Application myApplication;
    /**
     * The activity most recently started or resumed. It is cleared only when that same activity is
     * destroyed.
     */
    private Activity currentActivity;
    /**
     * The loaded ad waiting to be shown. It is null before the first load finishes, after a failed
     * load, and after a dismissal.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * True from the ad's showed callback until its dismissal. It blocks a second show while one is
     * up.
     */
    private boolean isShowingAd = false;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner reports the whole app's start rather than each activity's, so
        // onStart below runs once per return to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Any of the three gates returns before the load as well, so nothing is fetched while a
        // screen has cleared is_show_open_ad, while ads are removed, or while the install isn't
        // flagged as from the Play Store. Both stored flags read false when unset.
        if (!EUGeneralHelper.is_show_open_ad || FastSave.getInstance().getBoolean("REMOVE_ADS", false)
                || !FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            return;
        }
        if (appOpenAd != null && currentActivity != null && !isShowingAd) {
            // The callback is set right before each show, because the ad object is replaced after
            // every dismissal.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    // Loads the replacement at once, so the next foreground start has an ad ready.
                    fetchAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            });
            appOpenAd.show(currentActivity);
        } else {
            // Reached when no ad is loaded, when no activity is tracked, or when an ad is already
            // showing. Only a load starts here, and this start shows nothing.
            fetchAd();
        }
    }

    private void fetchAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // When the stored choice is non-personalized, the request carries the AdMob extras bundle
        // that asks for non-personalized ads.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");//pass 1 for Non-Personalized Ads
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AppOpenAd.load(myApplication, EUGeneralHelper.ad_mob_open_ads_ad_id, builder.build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves no ad, so the next foreground start tries the load again.
                appOpenAd = null;
            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity is cleared, so destroying an older screen in the back stack
        // keeps the reference to the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
