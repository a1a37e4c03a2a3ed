/*
 * Builds the summary page for the five audio tests. It reads the static testResult1..testResult5
 * values and turns their sum into one headline. For each test it shows either an OK line or a red
 * Failed line with a retest link. The retest links and the restart button move
 * MainActivity.viewPager back to a test page, and restart first resets all five results to -1. The
 * labels are refreshed from setUserVisibleHint each time the page becomes visible. onResume runs
 * the ad path, where stored flags decide whether a consent step runs, a banner sized to the screen
 * width loads into adLayout, or that area is hidden.
 */
package com.rp.audioearbudtest.equalizer.kk.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.activity.MainActivity;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;

/**
 * Summary page shown after the five tests. The static testResult1..testResult5 hold each test's
 * outcome: -1 means not answered, 0 means failed, 1 means OK. Each test fragment writes its own
 * field, and this page only reads them.
 */
public class ResultFragment  extends Fragment {
    /**
     * True while this page is visible and its labels have been filled, so repeated visible hints
     * do not run initialise again.
     */
    boolean _hasLoadedOnce;
    /**
     * Static, so the values outlive page changes and re-creation of this fragment. The restart
     * button is the only code in this class that writes them.
     */
    public static int testResult1 = -1,testResult2 = -1,testResult3 = -1,testResult4 = -1,testResult5 = -1;
    TextView titletext, retest1, retest2, retest3, retest4, retest5,
            tvTest1, tvTest2, tvTest3, tvTest4, tvTest5;

    AdRequest banner_adRequest;
    RelativeLayout adLayout;
    @Override
    public  void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);

        // isVisible() needs the fragment added, not hidden and with its view attached. Hints that
        // arrive before onCreateView therefore neither fill the labels nor change _hasLoadedOnce.
        if (this.isVisible())
        {
            if (isVisibleToUser && !_hasLoadedOnce)
            {
                initialise();
            }
            // Cleared when the page is left, so a result changed after a retest shows next time.
            _hasLoadedOnce = isVisibleToUser;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and every view field stays null. initialise and
        // HideViews use those fields, so they need a fragment hosted in a container.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        TextView content = view.findViewById(R.id.content);
        content.setText("Your audio test successfully done! \n"
                +"Retest if you want to test again or you can restart test from first test.");
        titletext = view.findViewById(R.id.titletext);
        adLayout = view.findViewById(R.id.ad_layout);
        tvTest1 = view.findViewById(R.id.tvTest1);
        tvTest2 = view.findViewById(R.id.tvTest2);
        tvTest3 = view.findViewById(R.id.tvTest3);
        tvTest4 = view.findViewById(R.id.tvTest4);
        tvTest5 = view.findViewById(R.id.tvTest5);
        retest1 = view.findViewById(R.id.retest1);
        retest2 = view.findViewById(R.id.retest2);
        retest3 = view.findViewById(R.id.retest3);
        retest4 = view.findViewById(R.id.retest4);
        retest5 = view.findViewById(R.id.retest5);
        // Each retest link jumps to the pager page of its own test: index 0 for the first test up
        // to index 4 for the fifth. StereoTest3, the third test, sits at index 2.
        retest1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.viewPager.setCurrentItem(0);
            }
        });
        retest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.viewPager.setCurrentItem(1);
            }
        });
        retest3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              MainActivity.viewPager.setCurrentItem(2);
            }
        });
        retest4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.viewPager.setCurrentItem(3);
            }
        });

        retest5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.viewPager.setCurrentItem(4);
            }
        });

        view.findViewById(R.id.tvRestart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five results go back to -1 before the jump, so StereoTest3's next button,
                // which refuses -1, again asks for a verdict. The labels on this page change only
                // when the page is shown again.
                testResult1 = -1;
                testResult2 = -1;
                testResult3 = -1;
                testResult4 = -1;
                testResult5 = -1;
                MainActivity.viewPager.setCurrentItem(0);
            }
        });
        return view;
    }
@SuppressLint("SetTextI18n")
    private void initialise() {
        // Each value is -1, 0 or 1, so the sum runs from -5 to 5 and an unanswered test subtracts
        // one. For example, results 1, 1, 1, 0, -1 give 2, which selects the "not working
        // perfectly" headline.
        int result = testResult1 + testResult2 + testResult3 + testResult4 + testResult5;
        Log.e("TAG", "onCreateView: " + result);
        // Only sums from 0 to 5 set a headline. A negative sum, which can happen when tests are
        // unanswered, leaves whatever text titletext already had.
        if (result == 5)
            titletext.setText("Audio output device working perfectly");
        else if (result == 4)
            titletext.setText("Audio output device working ok");
        else if (result == 3)
            titletext.setText("Audio output device working average need to change");
        else if (result == 2)
            titletext.setText("Audio output device not working perfectly");
        else if (result == 1)
            titletext.setText("Need to repair your audio output device");
        else if (result == 0)
            titletext.setText("Need to repair/change your audio output device");

        // Only the value 1 counts as passed. Both 0 and an unanswered -1 take the red Failed
        // branch and make the retest link visible. A later visit can flip a test between the two
        // branches.
        if (testResult1 == 1) {
            tvTest1.setText("High Frequency Test \"Result OK\"");
            retest1.setVisibility(View.GONE);
        } else {
            // API 24 and later use the fromHtml overload that takes a mode flag, and older
            // releases use the single-argument form. For that reason every Failed label has both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTest1.setText(Html.fromHtml("High Frequency Test \"<font color=#FF1100>" + "Failed" + "</font>\"",Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTest1.setText(Html.fromHtml("High Frequency Test \"<font color=#FF1100>" + "Failed" + "</font>\""));
            }
            retest1.setVisibility(View.VISIBLE);
        }
        if (testResult2 == 1) {
            tvTest2.setText("Low Frequency Test \"Result OK\"");
            retest2.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTest2.setText(Html.fromHtml("Low Frequency Test \"<font color=#FF1100>" + "Failed" + "</font>\"",Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTest2.setText(Html.fromHtml("Low Frequency Test \"<font color=#FF1100>" + "Failed" + "</font>\""));
            }
            retest2.setVisibility(View.VISIBLE);
        }
        if (testResult3 == 1) {
            tvTest3.setText("Stereo Test \"Result OK\"");
            retest3.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTest3.setText(Html.fromHtml("Stereo Test \"<font color=#FF1100>" + "Failed" + "</font>\"",Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTest3.setText(Html.fromHtml("Stereo Test \"<font color=#FF1100>" + "Failed" + "</font>\""));
            }
            retest3.setVisibility(View.VISIBLE);
        }
        if (testResult4 == 1) {
            tvTest4.setText("Golden Frequency \"Result OK\"");
            retest4.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTest4.setText(Html.fromHtml("Golden Frequency \"<font color=#FF1100>" + "Failed" + "</font>\"",Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTest4.setText(Html.fromHtml("Golden Frequency \"<font color=#FF1100>" + "Failed" + "</font>\""));
            }
            retest4.setVisibility(View.VISIBLE);
        }
        if (testResult5 == 1) {
            tvTest5.setText("Binaural Test \"Result OK\"");
            retest5.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                tvTest5.setText(Html.fromHtml("Binaural Test \"<font color=#FF1100>" + "Failed" + "</font>\"",Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTest5.setText(Html.fromHtml("Binaural Test \"<font color=#FF1100>" + "Failed" + "</font>\""));
            }
            retest5.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the ad decision is made again each time the page comes back,
        // using the current flags and connectivity.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        // REMOVE_ADS defaults to false, so ads are attempted unless that flag was stored as true.
        boolean is_remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_remove_ads) {

            boolean isOnline = EUGeneralClass.isOnline(requireActivity());
            if (isOnline) {
                boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                // For an EEA user with no stored consent, the consent process runs and adLayout is
                // neither loaded nor hidden on this resume.
                if (isEEA) {
                    boolean user_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (user_consent_set) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(requireActivity(), requireActivity());
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }

    private void AdsProcess() {
        // The flag defaults to true, so a banner loads when the key was never stored. A stored
        // false hides the ad area instead.
        boolean is_google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        if (is_google_play_store_user) {
            LoadAdMobBannerAd();
        }
        else
            HideViews();
    }

    private void HideViews() {
        // GONE removes the ad area from the layout, so the rest of the page takes its space.
        adLayout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // In the Google Mobile Ads SDK, an npa value of "1" asks for non-personalized ads. This
        // extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain
        // request is built.
        extras.putString("npa", "1");

        boolean show_non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_personalized_ads)
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            banner_adRequest = new AdRequest.Builder().build();

        // A new AdView is created on each load, with its unit id taken from EUGeneralHelper and
        // its size from getAdSize.
        AdView mAdView = new AdView(requireActivity());
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // A resume replaces the banner of the last one, and shows the area that an offline
        // resume hid.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        adLayout.addView(mAdView);
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        // The anchored adaptive size takes a width in dp and returns a banner of that width, with
        // a height chosen for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), screenWidthDp);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
