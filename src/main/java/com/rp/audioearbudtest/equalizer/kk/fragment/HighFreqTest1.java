/*
 * Runs the high-frequency page of the earbud test inside MainActivity's pager. Tapping the play
 * image swaps MainActivity's shared static player for a new one on the highfreq clip, spins the
 * image, and starts a 4-second Handler chain that raises the shown kHz value while the clip plays.
 * The user's pass or fail goes into the static ResultFragment.testResult1, and the next button
 * only moves the pager once a choice is set. The pause tap, the next button and onPause each stop
 * the player, drop pending ticks and put the label back to "Play". Every resume runs the banner ad
 * checks, which either load a banner into the ad area or hide it.
 */
package com.rp.audioearbudtest.equalizer.kk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
 * Fragment for the first test in the pager: it plays the high-frequency clip, counts the shown
 * frequency up from 10 kHz, and records the user's pass or fail in ResultFragment.testResult1.
 */
public class HighFreqTest1 extends Fragment {
    /**
     * Holds either "Play" when idle or the current "<n> kHz" value while the count runs.
     */
    TextView note;
    ImageView image;
    /**
     * Kept as text and parsed back with Integer.parseInt on each tick, so it must only ever hold
     * digits set by this class.
     */
    String number;
    /**
     * Replaced on every tick by stepFrequency(), so it always refers to the handler that owns the
     * one pending tick; removeCallbacksAndMessages(null) on it therefore cancels the whole chain.
     */
    Handler mHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;
    RelativeLayout adLayout;
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets "Test1" to "-1" each time the fragment is created; the next button only logs this
        // value, and the pass/fail check reads ResultFragment.testResult1 instead.
        sharedPreferences = requireActivity().getSharedPreferences("TEST", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        myEdit.putString("Test1", "-1");
        myEdit.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nowhere to attach the layout, so no view is built and
        // none of the listeners below are set.
        if (container == null) return null;
        View parentHolder = inflater.inflate(R.layout.fragment_main, container, false);
        note = parentHolder.findViewById(R.id.notes);
        image = parentHolder.findViewById(R.id.playsound);
        adLayout = parentHolder.findViewById(R.id.ad_layout);
        TextView titletext = parentHolder.findViewById(R.id.titletext);
        titletext.setText("High Frequency Test");

        TextView cont = parentHolder.findViewById(R.id.content);

        cont.setText("First Test! \nIn this test we will be testing the High Frequency quality of your earbuds or headphones. Keep an eye on the frequency currently being played below. Good earbuds/headphones go up to 20kHz, the upper limit of the human ear. However, not many people can actually hear up to 20kHz. The highest frequency you can hear decreases as you grow older. Don't worry when you can't hear up to 20kHz, it might not be the problem of the earbuds/headphones! \n\nTab the button below to start the playback. ");

        note.setText("Play");

        // It spins the play image while the clip plays; setAnimation(null) clears it wherever
        // playback stops.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(700);

        // One image acts as both play and stop: a tap stops if the shared player is playing and
        // otherwise starts a new playback and count.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // mp is a static player in MainActivity that every test uses, so this also sees
                // a clip another test started.
                if (MainActivity.mp.isPlaying()) {
                    MainActivity.mp.stop();
                    image.setImageResource(R.drawable.ic_play);
                    image.setAnimation(null);
                    note.setText("Play");

                    if (mHandler != null) {
                        // Without this the count would keep stepping the label after the sound has
                        // stopped.
                        mHandler.removeCallbacksAndMessages(null);
                    }

                } else {

                    // A new player is made on every start, and mp then points to it in place of
                    // the old one, which is released first.
                    MainActivity.mp.release();
                    // create() returns the player already loaded with the clip, and the old
                    // instance must not be used after release().
                    MainActivity.mp = MediaPlayer.create(getActivity(), R.raw.highfreq);
                    try {
                        MainActivity.mp.prepare();
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    MainActivity.mp.start();

                    image.setImageResource(R.drawable.ic_pause);
                    image.startAnimation(rotate);
                    // The count starts at 10 kHz. stepFrequency() adds 1 kHz per tick, so it goes
                    // 10, 11, ... 20.
                    number = "10";

                    note.setText(number + " kHz");

                    // Pending ticks are removed before stepFrequency() runs, so two count chains
                    // never update the label together.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }


                    stepFrequency();
                }


            }
        });

        // The first test has no earlier page, so its back button is removed from the layout rather
        // than wired up.
        parentHolder.findViewById(R.id.backbutton).setVisibility(View.GONE);
        ImageView testOk = parentHolder.findViewById(R.id.testOk);
        ImageView testFailed = parentHolder.findViewById(R.id.testFailed);
        // The two images act as a radio pair: each tap checks one, unchecks the other, and stores
        // 1 for pass or 0 for fail.
        testOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                ResultFragment.testResult1 = 1;
            }
        });

        testFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                ResultFragment.testResult1 = 0;
            }
        });
        parentHolder.findViewById(R.id.nextbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("TAG", "onClick: " + sharedPreferences.getString("Test1", "-1"));

                // -1 means no choice has been made yet, so the pager stays on this page until the
                // user picks pass or fail.
                if (ResultFragment.testResult1 == -1) {
                    Toast.makeText(requireActivity(), "Please select at least one above option", Toast.LENGTH_SHORT).show();
                } else {
                    // Playback and the count are stopped before leaving, because the shared player
                    // would otherwise keep sounding on the next page.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                    note.setText("Play");

                    if (MainActivity.mp.isPlaying()) {
                        MainActivity.mp.stop();
                        image.setImageResource(R.drawable.ic_play);
                        image.setAnimation(null);
                    }

                    // Moves to the next page; the index is taken from the current one, so this
                    // relies on the test pages being in order.
                    MainActivity.viewPager.setCurrentItem(MainActivity.viewPager.getCurrentItem() + 1);
                }
            }
        });

        return parentHolder;
    }

    // Steps the displayed frequency up by 1 kHz every 4 seconds until 20 kHz
    public void stepFrequency() {

        // Handler() binds to the calling thread's looper, here the main thread, so run() may
        // update the TextView directly.
        mHandler = new Handler();
        // Each run either schedules the next tick or ends the chain. Starting at "10", the label
        // reads 11 after 4 s, 12 after 8 s, and so on up to 20 after 40 s.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                int n = Integer.parseInt(number);

                // At 20 the chain ends: the label returns to "Play" and no further tick is posted,
                // about 44 s after start.
                if (n == 20) {

                    note.setText("Play");

                } else {

                    n += 1;
                    number = String.valueOf(n);
                    note.setText(number + " kHz");

                    stepFrequency();

                }

            }
        }, 4000);
    }

    @Override
    public void onPause() {
        // Leaving the page or the app pauses the fragment, so the count and the shared player are
        // stopped here the same way the next button stops them.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        note.setText("Play");

        if (MainActivity.mp.isPlaying()) {
            MainActivity.mp.stop();
            image.setImageResource(R.drawable.ic_play);
            image.setAnimation(null);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are rechecked on every resume so a change in the stored flags or in connectivity
        // takes effect on return.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The ad area is hidden if ads were removed or the device is offline. EEA users without
        // stored consent are sent to the consent flow, which neither loads nor hides the banner
        // here. Everyone else goes on to AdsProcess().
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(requireActivity())) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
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
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // This flag defaults to true, so a banner is loaded unless it has been stored as false.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        adLayout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        // "npa" = "1" in the AdMob adapter extras asks for non-personalized ads; it is only
        // attached when SHOW_NON_PERSONALIZE_ADS is set.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        //AdMob Start
        AdView admob_adView = new AdView(requireActivity());
        admob_adView.setAdSize(getAdSize());
        admob_adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        admob_adView.loadAd(banner_adRequest);
        // A resume replaces the banner of the last one, and shows the area that an offline
        // resume hid.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        adLayout.addView(admob_adView);
    }

    private AdSize getAdSize() {
        // The banner uses the screen width in dp, so the adaptive anchored size matches the
        // current orientation's full width.
        int adWidth = getResources().getConfiguration().screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
    }
}
