/*
 * Drives the stereo test page. A play button plays the stereo clip through MainActivity's static
 * MediaPlayer mp while the play icon spins. Two check images store the user's verdict as 1 or 0 in
 * ResultFragment.testResult3. Back and next buttons move MainActivity.viewPager one page either
 * way, and next refuses to leave while the verdict is still -1. Back, next and onPause each stop a
 * playing clip and reset the play label. onResume runs the same ad path as the result page,
 * placing an adaptive banner in adLayout or hiding it.
 */
package com.rp.audioearbudtest.equalizer.kk.fragment;

import static com.rp.audioearbudtest.equalizer.kk.activity.MainActivity.mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

import java.io.IOException;

/**
 * Third test page, shown at pager index 2. It plays the left/right channel clip and records the
 * user's verdict in ResultFragment.testResult3.
 */
public class StereoTest3 extends Fragment {

    ImageView image;
    TextView note;
    /**
     * Its pending messages are cleared before playback starts and before the page is left. Every
     * use checks it for null first.
     */
    Handler mHandler;
    String number;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;
    AdRequest banner_adRequest;
    RelativeLayout adLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the app-private preferences file named TEST. Any other code that opens the same
        // name shares these values.
        sharedPreferences = requireActivity().getSharedPreferences("TEST",Context.MODE_PRIVATE);
        // apply() writes the change asynchronously, so the call returns without waiting for the
        // file.
        myEdit = sharedPreferences.edit();
        // Stores "-1" under Test3 each time the fragment is created. The verdict itself lives in
        // ResultFragment.testResult3, not in this preference.
        myEdit.putString("Test3","-1");
        myEdit.apply();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Inflates the fragment_main layout and fills in this test's title, description and play
        // label.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        note = view.findViewById(R.id.notes);
        image = view.findViewById(R.id.playsound);
        adLayout = view.findViewById(R.id.ad_layout);
        TextView titletext = view.findViewById(R.id.titletext);
        titletext.setText("Stereo Test");
        TextView content = view.findViewById(R.id.content);
        content.setText("Third Test! \n" + "It is very important for earbuds/headphones to be properly wired. Sound and music gets so much more intense when played stereo, meaning there is a separate channel for your right and left ear. This sound will switch between the left and right channel. \n\nTab the button below to start the playback.");
        note.setText("Play");
        // Turns the icon a full circle about its own centre at constant speed, 700 ms per turn,
        // repeating until the animation is cleared.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mp is a static field of MainActivity, so this checks and stops whatever clip
                // that shared player currently holds.
                if (mp.isPlaying()) {
                    mp.stop();
                    image.setImageResource(R.drawable.ic_play);
                    image.setAnimation(null);
                    note.setText("Play");
                } else {
                    // MediaPlayer.create returns a player that is already prepared, so the
                    // prepare() call that follows can throw IllegalStateException. That exception
                    // is caught and printed, and start() still runs. The stopped player is released
                    // before it is replaced.
                    mp.release();
                    // Assigning the static field makes MainActivity.mp refer to this stereo player
                    // from now on.
                    mp = MediaPlayer.create(getActivity(), R.raw.stereo);
                    try {
                        mp.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mp.start();
                    image.setImageResource(R.drawable.ic_pause);
                    image.startAnimation(rotateAnimation);

                    // Drops any pending handler work once playback has started.
                    if(mHandler != null)
                    {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                }
            }
        });
        TextView back = view.findViewById(R.id.backbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same stop sequence as next and onPause: clear handler work, reset the
                // label, and stop a playing clip while restoring its icon and animation.
                if(mHandler != null)
                {
                    mHandler.removeCallbacksAndMessages(null);
                }
                note.setText("Play");
                if (mp.isPlaying()) {
                    mp.stop();
                    image.setImageResource(R.drawable.ic_play);
                    image.setAnimation(null);
                }
                // Moves one page left, to index 1 when this page sits at index 2.
                MainActivity.viewPager.setCurrentItem(MainActivity.viewPager.getCurrentItem() - 1);
            }
        });
        final ImageView testOk = view.findViewById(R.id.testOk);
        final ImageView testFailed = view.findViewById(R.id.testFailed);
        // Each check image marks itself checked and the other unchecked, so only one verdict shows
        // and the last tap wins.
        testOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                // Writes directly into the static field that ResultFragment reads the next time
                // its page is shown.
                ResultFragment.testResult3 = 1;
            }
        });

        testFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                ResultFragment.testResult3 = 0;

            }
        });
        TextView next = view.findViewById(R.id.nextbutton);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // testResult3 is static, so a verdict given on an earlier visit still counts here.
                // Only the result page's restart button sets it back to -1.
                if(ResultFragment.testResult3 == -1)
                    Toast.makeText(requireActivity(), "Please select at least one option", Toast.LENGTH_SHORT).show();
                else {
                    if(mHandler != null)
                    {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    note.setText("Play");
                    if (mp.isPlaying()) {
                        mp.stop();
                        image.setImageResource(R.drawable.ic_play);
                        image.setAnimation(null);
                    }
                    // Moves one page right, to index 3 from this page's index 2.
                    MainActivity.viewPager.setCurrentItem(MainActivity.viewPager.getCurrentItem() + 1);
                }
            }

        });
        return  view ;
    }


    @Override
    public void onPause() {
        // Stops the clip when the fragment pauses, for example when the activity leaves the
        // foreground.
        if(mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        note.setText("Play");
        if (mp.isPlaying()) {
            mp.stop();
            image.setImageResource(R.drawable.ic_play);
            image.setAnimation(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the ad decision on every resume, so adLayout reflects the current flags and
        // connectivity.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        // Uses the same decision tree as ResultFragment. Removed ads or no connection hide
        // adLayout, an EEA user with no stored consent goes to the consent process, and everyone
        // else reaches AdsProcess.
        boolean is_remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_remove_ads) {

            boolean isOnline = EUGeneralClass.isOnline(requireActivity());
            if (isOnline) {
                boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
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
        // The flag defaults to true, so the banner loads unless false was stored.
        boolean is_all_ads_set_to_google_play_stores = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        if (is_all_ads_set_to_google_play_stores) {
            LoadAdMobBannerAd();
        }
        else
            HideViews();
    }

    private void HideViews() {
        adLayout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // An npa value of "1" asks for non-personalized ads, and it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        boolean show_non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_personalized_ads)
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        else
            banner_adRequest = new AdRequest.Builder().build();

        // A fresh AdView is created on each resume that reaches this point and replaces the
        // previous one in adLayout.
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
        // Returns an anchored adaptive banner whose width is the given dp width and whose height
        // suits the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), screenWidthDp);
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        // Only forwards to the superclass. Unlike ResultFragment, this page refreshes nothing when
        // its visibility changes.
        super.setUserVisibleHint(visible);
    }
}
