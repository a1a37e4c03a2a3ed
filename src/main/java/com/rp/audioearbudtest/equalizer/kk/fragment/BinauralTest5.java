/*
 * Runs the fifth page of the earbud test: a play button that plays a binaural clip through the
 * static player MainActivity.mp, two marks for pass or fail, and back and next buttons that move
 * MainActivity.viewPager by one page. The play toggle, back, next and onPause each stop the shared
 * player if it is playing, put the play icon back and clear the spin. The answer is kept in the
 * static ResultFragment.testResult5, and next moves on only once that value is not -1. Each
 * onResume runs AdMobConsent, then AdsProcess, then LoadAdMobBannerAd, unless a stored flag, being
 * offline or a pending consent step cuts the chain short.
 */
package com.rp.audioearbudtest.equalizer.kk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
 * One step of the earbud test sequence. It plays a recorded binaural clip through the player
 * shared in MainActivity.mp, and the user's pass or fail choice is stored in
 * ResultFragment.testResult5.
 */
public class BinauralTest5 extends Fragment {
    /**
     * The play and pause button. It is also the view that spins while the clip plays.
     */
    ImageView image;

    /**
     * Label under the button. Each stop path sets it to "Play", and no code in this class gives it
     * other text.
     */
    TextView note;

    String number;
    /**
     * Each stop and start path clears its pending callbacks and messages, but only when it is not
     * null.
     */
    Handler mHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit ;
    /**
     * Banner container. It holds at most one AdView, because each load empties it first, and it is
     * set to GONE when no ad should show.
     */
    RelativeLayout adLayout;
    /**
     * Built again on each banner load, so a change to the non-personalized flag takes effect at
     * the next resume.
     */
    AdRequest banner_adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private "TEST" preferences of the host activity. requireActivity is safe to call here
        // because onCreate runs while the fragment is attached.
        sharedPreferences = requireActivity().getSharedPreferences("TEST", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        // Each creation of the fragment writes "-1" under "Test5", which overwrites any value
        // stored before.
        myEdit.putString("Test5", "-1");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the main thread does not block.
        myEdit.apply();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent there is no page to show, so no view is inflated and no listeners are
        // set.
        if (container == null) {
            return null;
        }
        // The same fragment_main layout is used by GoldenFreqTest4. The title, text and clip set
        // below are what make this page different. attachToRoot is false because the pager adds
        // the view itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        note = view.findViewById(R.id.notes);

        image = view.findViewById(R.id.playsound);
        adLayout = view.findViewById(R.id.ad_layout);
        TextView txt = view.findViewById(R.id.titletext);
        txt.setText("Binaural Test");
        TextView txtcontent = view.findViewById(R.id.content);
        txtcontent.setText("Fifth Test! \nMakers of these kind of sounds simulate the human ears, using 2 microphones. It creates a realistic, 360 degrees, 3D sound. Listen to the audio and good earbuds/headphones will produce a very realistic sound. \n\nTab the button below to start the playback.");
        note.setText("Play");
        // The rotation is set to spin once every 700 ms without end around the image centre. It
        // turns the play image while the clip plays.
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(700);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPlaying is false for a stopped or finished player, so after the clip ends a
                // tap takes the else branch and starts a fresh player.
                if (MainActivity.mp.isPlaying()) {
                    MainActivity.mp.stop();
                    image.setImageResource(R.drawable.ic_play);

                    // Clears the spin that startAnimation set, so the icon stops turning.
                    image.setAnimation(null);
                    note.setText("Play");


                } else {
                    // A new player is built on every play and replaces the shared reference. The
                    // stopped player from before is released first.
                    MainActivity.mp.release();
                    // MediaPlayer.create takes the host activity as its context and the raw
                    // binaural resource as the clip.
                    MainActivity.mp=MediaPlayer.create(getActivity(),R.raw.binaural_new);
                    try {
                        MainActivity.mp.prepare();
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();

                    }
                    // The player is new, so playback starts from the beginning of the clip.
                    MainActivity.mp.start();
                    image.setImageResource(R.drawable.ic_pause);
                    // The same rotate object is reused on each start, and it repeats until
                    // setAnimation(null) clears it.
                    image.startAnimation(rotate);
                    if (mHandler != null)
                        mHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        // Back needs no answer. It stops the clip first so the sound does not keep playing on the
        // page before, then moves the pager down by one (current item 5 becomes 4).
        View btn_back = view.findViewById(R.id.backbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHandler != null)
                    mHandler.removeCallbacksAndMessages(null);
                note.setText("Play");
                if (MainActivity.mp.isPlaying()) {
                    MainActivity.mp.stop();
                    image.setImageResource(R.drawable.ic_play);

                    image.setAnimation(null);
                }

                MainActivity.viewPager.setCurrentItem((MainActivity.viewPager.getCurrentItem()-1));
            }
        });

        // Local views captured by the click listeners. Each tap checks its own mark and unchecks
        // the other, so only the latest choice shows as checked.
        ImageView testOk=view.findViewById(R.id.testOk);
        ImageView testFailed=view.findViewById(R.id.testFailed);
        testOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                // ResultFragment.testResult5 takes 1 for pass, 0 for fail, and -1 for no answer.
                // The next button checks it against -1.
                ResultFragment.testResult5=1;
            }
        });
        testFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_checked));
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_uncheck));
                // A fail answer also counts as given, so next is unlocked.
                ResultFragment.testResult5=0;
            }
        });
        View btn_next = view.findViewById(R.id.nextbutton);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast shows only while no answer is stored. The pager does not move in that
                // case.
                if (ResultFragment.testResult5==-1){
                    Toast.makeText(requireActivity(), "Please select at least one option", Toast.LENGTH_SHORT).show();
                }else {
                    if (mHandler != null)
                        mHandler.removeCallbacksAndMessages(null);

                    note.setText("Play");
                    if (MainActivity.mp.isPlaying()) {
                        MainActivity.mp.stop();
                        image.setImageResource(R.drawable.ic_play);

                        image.setAnimation(null);
                    }
                    // Moves the pager up by one once the answer is set and playback is stopped
                    // (current item 5 becomes 6).
                    MainActivity.viewPager.setCurrentItem((MainActivity.viewPager.getCurrentItem() + 1));
                }
            }
        });


        return view;
    }

    @Override
    public void onPause() {
        // Runs when the page is hidden or the app goes to the background, so the clip never keeps
        // playing off screen. The player is only stopped here; the next play releases it and
        // builds a new one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        note.setText("Play");
        if (MainActivity.mp.isPlaying()) {
            MainActivity.mp.stop();
            image.setImageResource(R.drawable.ic_play);

            image.setAnimation(null);
        }
        // The base class onPause runs after the local cleanup.
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // AdMobConsent runs on every resume, so the banner is set up again each time the page
        // comes back.
        AdMobConsent();
    }
    //Ads Code
    private void AdMobConsent() {
        // A stored REMOVE_ADS flag hides the ad area before the network check, so no banner is
        // loaded even when online.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
        } else {
            // When offline, the area is hidden; when a later resume is online, LoadAdMobBannerAd
            // makes it visible again.
            if (EUGeneralClass.isOnline(requireActivity())) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // An EEA user with no stored consent goes through the consent flow. The ad
                        // area is left as it was on this resume.
                        EUGeneralClass.DoConsentProcess(requireActivity(), requireActivity());
                    }

                } else {
                    AdsProcess();

                }
            } else {
                HideViews();
            }
        }
    }
    private void AdsProcess() {
        // The flag defaults to true, so a banner loads when nothing is stored under this key.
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
        Bundle extras = new Bundle();
        // In AdMob, "npa" set to "1" asks for non-personalized ads. The bundle is attached only
        // when the flag below is set.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        // A new AdView is created on each load, and it takes the place of the old one in adLayout.
        AdView mAdView = new AdView(requireActivity());
        mAdView.setAdSize(getAdSize());
        // The banner unit id comes from EUGeneralHelper.
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);

        // A resume replaces the banner of the last one, and shows the area that an offline
        // resume hid.
        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        adLayout.addView(mAdView);
    }
    private AdSize getAdSize() {
        // Use the current screen width in dp as the banner width.
        int adWidth = getResources().getConfiguration().screenWidthDp;
        // The SDK picks an anchored adaptive height for this width in the current orientation. For
        // example, a 360 dp wide screen gives a banner 360 dp wide.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
    }

    /**
     * Adds nothing to the base behaviour; it only passes the hint on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
