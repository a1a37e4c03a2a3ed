/*
 * Runs the low-frequency page of the earbud test, laid out and wired like the high-frequency page.
 * Tapping the play image replaces MainActivity's shared static player with one on the bass clip
 * and starts a Handler chain that lowers the shown Hz value by 5 every 4 seconds, from 100 down to
 * 20. The user's pass or fail is kept in the static ResultFragment.testResult2, and the next
 * button refuses to advance until it is set. The back button, the next button, the pause tap and
 * onPause all cancel pending ticks and stop the player before anything else happens. Resume runs
 * the same FastSave-driven banner ad flow as the other test pages.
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
 * Fragment for the second test: it plays the bass clip, counts the shown frequency down from 100
 * Hz to 20 Hz, and records the result in ResultFragment.testResult2.
 */
public class LowFreqTest2 extends Fragment {
    /**
     * Shows "Play" when idle, or "<n> Hz" while the countdown runs.
     */
    TextView note;
    /**
     * Parsed back with Integer.parseInt on every tick, so only values this class writes may be
     * stored here.
     */
    String number;
    /**
     * stepFrequency() swaps in a new handler on each tick, so this field always points at the
     * handler holding the single pending tick, and clearing it stops the countdown.
     */
    Handler mHandler;
    AdRequest banner_adRequest;
    RelativeLayout adLayout;
    ImageView image;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes "Test2" = "-1" whenever the fragment is created; the next button's check reads
        // ResultFragment.testResult2, not this preference.
        sharedPreferences = requireActivity().getSharedPreferences("TEST", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        myEdit.putString("Test2","-1");
        myEdit.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means the fragment is not being placed in a layout, so no view or listeners
        // are created.
        if (container == null)
            return null;
        View parentHolder = inflater.inflate(R.layout.fragment_main, container, false);
        note = parentHolder.findViewById(R.id.notes);
        image = parentHolder.findViewById(R.id.playsound);
        adLayout = parentHolder.findViewById(R.id.ad_layout);
        TextView titletext = parentHolder.findViewById(R.id.titletext);
        titletext.setText("Low Frequency Test");

        TextView cont = parentHolder.findViewById(R.id.content);

        cont.setText("Second Test! \nWe will now test the bass extension of your earbuds/headphones. The audio file will start at 100Hz and will end at 20Hz, the lower limit of the human hearing. Good earbuds/headphones go as low as 20Hz. Keep an eye on the frequency below to see what frequency is currently played.  \n\nTab the button below to start the playback.");

        note.setText("Play");



        // It spins the play image while the clip plays; setAnimation(null) clears it wherever
        // playback stops.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(700);

       // A single tap target toggles playback: it stops the shared player when it is playing, and
       // otherwise starts a fresh bass playback and countdown.
       image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


               // mp is the static player in MainActivity that the tests share, so this also
               // sees a clip from another page.
               if(MainActivity.mp.isPlaying()){
                   MainActivity.mp.stop();
                   image.setImageResource(R.drawable.ic_play);
                   image.setAnimation(null);
                   note.setText("Play");

                   if (mHandler != null) {
                       // Stops the countdown so the label does not keep changing after the sound
                       // ends.
                       mHandler.removeCallbacksAndMessages(null);
                   }

               }
               else{

                   // A new player is made on every start, and mp then points to it in place of
                   // the old one, which is released first.
                   MainActivity.mp.release();
                   // create() hands back a player already loaded with the bass clip; the released
                   // instance above must not be touched again.
                   MainActivity.mp = MediaPlayer.create(getActivity(),R.raw.bass);
                   try {
                       MainActivity.mp.prepare();
                   } catch (IllegalStateException | IOException e) {
                       e.printStackTrace();
                   }
                   MainActivity.mp.start();

                   image.setImageResource(R.drawable.ic_pause);
                   image.startAnimation(rotate);
                   // The countdown starts at 100 Hz to match the start of the clip.
                   number = "100";

                   note.setText(number + " Hz");

                   // Pending ticks are removed before stepFrequency() runs, so two count chains
                   // never step the value at once.
                   if (mHandler != null) {
                       mHandler.removeCallbacksAndMessages(null);
                   }


                   stepFrequency();
               }


            }
        });

        // Stops the countdown and the shared player first, so nothing keeps playing on the
        // previous page, then moves the pager back by one.
        parentHolder.findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                note.setText("Play");

                if(MainActivity.mp.isPlaying()){
                    MainActivity.mp.stop();
                    image.setImageResource(R.drawable.ic_play);
                    image.setAnimation(null);
                }
                MainActivity.viewPager.setCurrentItem(MainActivity.viewPager.getCurrentItem() - 1);
            }
        });
        ImageView testOk=parentHolder.findViewById(R.id.testOk);
        ImageView testFailed=parentHolder.findViewById(R.id.testFailed);
        // The two images behave as a radio pair: each tap checks one, unchecks the other, and
        // stores 1 for pass or 0 for fail.
        testOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.ic_checked));
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.ic_uncheck));
                ResultFragment.testResult2 =1;
            }
        });

        testFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFailed.setImageDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.ic_checked));
                testOk.setImageDrawable(ContextCompat.getDrawable(requireActivity(),R.drawable.ic_uncheck));
                ResultFragment.testResult2 =0;
            }
        });
        parentHolder.findViewById(R.id.nextbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means neither option has been picked, so the user gets a toast and
                // stays on this page.
                if(ResultFragment.testResult2==-1){
                    Toast.makeText(requireActivity(), "Please select at least one option", Toast.LENGTH_SHORT).show();
                }else {
                    // Ticks and sound are stopped before the page change, because the shared
                    // player would otherwise carry on under the next test.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                    note.setText("Play");

                    if(MainActivity.mp.isPlaying()){
                        MainActivity.mp.stop();
                        image.setImageResource(R.drawable.ic_play);
                        image.setAnimation(null);
                    }

                    // Advances by one from the current index, so it depends on the pages being in
                    // test order.
                    MainActivity.viewPager.setCurrentItem(MainActivity.viewPager.getCurrentItem() + 1);

                }
            }
        });

        return parentHolder;
    }

    // Steps the displayed frequency down by 5 Hz every 4 seconds until 20 Hz
    public void stepFrequency(){

        // The no-argument Handler uses the calling thread's looper, the main thread here, which
        // lets run() set the label directly.
        mHandler = new Handler();
        // From "100" the label reads 95 after 4 s, 90 after 8 s, and reaches 20 after 16 ticks, at
        // 64 s.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                int n = Integer.parseInt(number);

                // At 20 the label is reset to "Play" and nothing new is posted, so the chain ends
                // one tick later, at 68 s. Only an exact 20 stops it; 100 minus multiples of 5
                // lands on 20 exactly.
                if (n == 20) {

                    note.setText("Play");

                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                }
                else {

                    n -= 5;
                    number = String.valueOf(n);
                    note.setText(number + " Hz");

                    stepFrequency();

                }

            }
        }, 4000);
    }
    @Override
    public void onPause() {
        // The fragment pauses when the user leaves the page or the app, so the countdown and
        // shared player are stopped here the same way the buttons stop them.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        note.setText("Play");

        if(MainActivity.mp.isPlaying()){
            MainActivity.mp.stop();
            image.setImageResource(R.drawable.ic_play);
            image.setAnimation(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the ad checks on every resume, so changed flags or connectivity are picked up each
        // time the page returns.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // The ad area is hidden when ads were removed or the device is offline. An EEA user with
        // no stored consent gets the consent flow, which neither loads nor hides the banner here.
        // Everyone else continues to AdsProcess().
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
        // Defaults to true, so a banner loads unless this flag has been stored as false.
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
        // In the AdMob adapter extras, "npa" = "1" requests non-personalized ads; it is added only
        // when SHOW_NON_PERSONALIZE_ADS is true.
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
        // Using the screen width in dp makes the adaptive anchored banner span the full width in
        // the current orientation.
        int adWidth = getResources().getConfiguration().screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
    }
}
