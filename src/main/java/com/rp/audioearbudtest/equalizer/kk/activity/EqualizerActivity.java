/*
 * Drives an audio-effects screen built on one Equalizer, BassBoost, Virtualizer and
 * LoudnessEnhancer. Each effect is created on the global output session or, failing that, on a
 * fresh MediaPlayer's session. They are controlled by five vertical band sliders, three step
 * knobs, on/off switches and a spinner whose last entry stands for custom band levels. Most
 * control changes write the whole state to default SharedPreferences through saveChanges, and
 * applyChanges reads it back into the effects. Named presets are rows from DbHandler, listed in an
 * overlay and applied by row index. serviceChecker starts or stops a foreground service from the
 * switch states, and on resume a banner and an interstitial load according to stored flags; the
 * interstitial is shown on back before the screen finishes.
 */
package com.rp.audioearbudtest.equalizer.kk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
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
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.adapter.UserPresetAdapter;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralClass;
import com.rp.audioearbudtest.equalizer.kk.ads.EUGeneralHelper;
import com.rp.audioearbudtest.equalizer.kk.equalizer.ForegroundService;
import com.rp.audioearbudtest.equalizer.kk.equalizer.Notification;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.DbHandler;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.Presets;

import it.beppi.knoblibrary.Knob;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for the band sliders; the volume bar, knobs and switches use separate
 * anonymous listeners.
 */
public class EqualizerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Replaced with a new DbHandler on each database use (list click, list reload, save,
     * saved-preset restore), so no single handler is kept across calls.
     */
    DbHandler databaseHandler;
    /**
     * Static, so it holds the overlay of the latest onCreate. loadPreset shows it; the close
     * button, a list pick, set_saved_preset and back hide it.
     */
    public static RelativeLayout user_preset_dialog;
    RelativeLayout add_new_preset;
    ListView favouritelist;
    /**
     * Rows of the preset table in cursor order, rebuilt by loadPresetDialog. loadPreset checks
     * whether it is empty before opening the overlay, and list positions map back to the same
     * cursor rows.
     */
    List<Presets> preset;
    ArrayAdapter<String> arrayAdapter;
    ImageView dialog_conform_btn_no;
    SharedPreferences preferences;
    ImageView history_preset;

        /**
         * Points at the most recently created instance; onCreate sets it first.
         */
        public static EqualizerActivity equalizerActivity;
        RelativeLayout mainrel;
        SwitchCompat switch_equalizer = null;

    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest, interstitial_adRequest;
    /**
     * Holds the loaded interstitial. It is null until a load succeeds, after a failed load, and
     * once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;

        /**
         * The four effects start null and are replaced in onCreate; several methods create one on
         * demand if it is still null before use.
         */
        Equalizer eq = null;
        BassBoost bb = null;
        Virtualizer virtualizer = null;
        LoudnessEnhancer loudnessEnhancer = null;
        /**
         * Band level range of eq, overwritten in onCreate from getBandLevelRange. With the 0..100
         * default, progress p maps to level p. With a range such as -1500..1500, progress 75 maps
         * to -1500 + 3000 * 75 / 100 = 750.
         */
        int min_level = 0, max_level = 100;
        /**
         * Fixed at five because the layout has five band sliders. Bands past the fifth get no
         * slider, and spare sliders get no listener when eq has fewer bands.
         */
        VerticalSeekBar sliders[] = new VerticalSeekBar[5];
        TextView slider_labels[] = new TextView[5], equalizer_fragment_title;
        /**
         * Band count read from eq; it stays 0 until onCreate reads it, so onProgressChanged
         * matches no slider before then.
         */
        int num_sliders = 0;
        /**
         * Index into eqPreset, persisted as spinnerpos. The last index means custom band levels
         * rather than a platform preset.
         */
        int spinnerPos = 0;
        /**
         * dontcall keeps saveChanges from writing band slider keys while a custom selection is
         * being restored. Saved_pre holds the result of the last DbHandler existence check.
         * from_saved_preset makes the next updateSliders call skip once, so slider values loaded
         * from the database stay in place.
         */
        boolean dontcall = false, Saved_pre = false , from_saved_preset = false;
        /**
         * The list click handler stores a picked row's strengths and gain into these fields;
         * set_saved_preset uses locals of the same names instead.
         */
        int bassStrength;
        int virtualStrength;
        int loudGain;
        /**
         * Fixed value stored with every saved preset and passed to the existence checks; nothing
         * in this class changes it.
         */
        String ids = "000";
        ImageView equalizer_back_btn, toggle_image;

        /**
         * Filled from getAllData only when a preset carrying ids exists, then scanned by index at
         * the end of onCreate.
         */
        List<Presets> mEntries = new ArrayList<>();
        Date currentDate;
        /**
         * canEnable is false until updateUI succeeds and again after disableEvery. While it is
         * false, band and knob moves do not reach the effects and switch changes call
         * disableEvery. canPreset is set when a platform preset is applied and cleared by
         * disablePreset.
         */
        boolean canEnable, canPreset;
        Spinner spinner;
    /**
     * Platform preset names followed by one final Customs entry. The same list object backs
     * arrayAdapter, so names added after set_drop_down_list_bg still appear in the spinner.
     */
    ArrayList<String> eqPreset;
        /**
         * Knob states are steps: bass and virtualizer strength is state * 50, and loudness gain is
         * state * 500.
         */
        Knob bassSlider, virtualSlider, loudSlider;
        SwitchCompat enableVirtual, enableLoud, enableBass;
        RelativeLayout presetView;
        LinearLayout loudnessView;
        Animation push_animation;
    /**
     * Counter used as pos for each new saved preset. It starts at 0 for each activity instance, so
     * the first save in a session gets 1.
     */
    int jumlahPreset;
        /**
         * Builds the screen in a fixed order. First come the views and the overlay, volume and
         * list listeners; then the effects, band range, preset names, first-run defaults and
         * restored state; only after that the spinner, knob and switch listeners. canEnable is set
         * just before the spinner listener. Any Exception in this chain is logged and skips
         * everything after it, which leaves later listeners unattached.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_equalizer);
            equalizerActivity = this;
            try{
                push_animation = AnimationUtils.loadAnimation(EqualizerActivity.this, R.anim.view_push);
                mainrel = findViewById(R.id.mainrel);
                    // The theme layout replaces mainrel's previous children, and every view looked
                    // up below lives inside it.
                    mainrel.removeAllViews();
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.theme0_equalizer, mainrel, false);
                    mainrel.addView(view);

                equalizer_back_btn = findViewById(R.id.equalizer_back_btn);
                equalizer_back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);
                        onBackPressed();

                    }
                });

                // The preset overlay, its add and history buttons and its close button all come
                // from the inflated layout.
                user_preset_dialog = findViewById(R.id.user_preset_dialog);
                add_new_preset = findViewById(R.id.add_new_preset);
                history_preset = findViewById(R.id.history_preset);
                dialog_conform_btn_no = findViewById(R.id.dialog_conform_btn_no);
                dialog_conform_btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);
                        user_preset_dialog.setVisibility(View.GONE);
                    }
                });

                // Opens the naming dialog that saves the current effect state as a new database
                // row.
                add_new_preset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);
                        showDialogSave();
                    }
                });
                // Shows the overlay only when at least one preset row is loaded.
                history_preset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);
                        loadPreset();
                    }
                });

                // The volume bar maps one to one to the music stream's index: a stream with 15
                // steps gets a bar of 0..15, starting at the current volume.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                SeekBar volbar = findViewById(R.id.volbar);
                volbar.setMax(maxVolume);
                volbar.setProgress(curVolume);

                volbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Also runs on programmatic progress changes. Flag 0 sets the volume
                        // without showing the system volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // preset must exist before loadPresetDialog, which clears and refills it and binds
                // the list adapter.
                preset = new ArrayList<>();
                favouritelist = findViewById(R.id.favouritelist);
                preset.clear();
                loadPresetDialog();

                favouritelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            databaseHandler = new DbHandler(getApplicationContext());
                            Cursor cursor = databaseHandler.getDataItem();

                            // Columns 2 to 4 are switch flags stored as 1 or 0, columns 5 to 7 the
                            // raw strengths and gain, and columns 8 to 12 the slider progress
                            // values, in the same order loadPresetDialog reads them.
                            cursor.moveToPosition(position);
                            int bbswitch = cursor.getInt(2);
                            int virswitch = cursor.getInt(3);
                            int loudswitch = cursor.getInt(4);
                            bassStrength = cursor.getInt(5);
                            virtualStrength = cursor.getInt(6);
                            loudGain = cursor.getInt(7);
                            int slider0 = cursor.getInt(8);
                            int slider1 = cursor.getInt(9);
                            int slider2 = cursor.getInt(10);
                            int slider3 = cursor.getInt(11);
                            int slider4 = cursor.getInt(12);
                            cursor.close();

                            // When canEnable is true, checking the master switch fires its
                            // listener, which turns on all three effect switches. The next lines
                            // then set each switch from the row, so the row's flags win.
                            if (!switch_equalizer.isChecked()) {
                                switch_equalizer.setChecked(true);
                                set_switch_image(true);
                            }
                            enableBass.setChecked(bbswitch == 1);
                            enableVirtual.setChecked(virswitch == 1);
                            enableLoud.setChecked(loudswitch == 1);

                            // Integer division turns raw values into knob steps: strength 525
                            // gives step 10, and gain 1800 gives step 3.
                            bassSlider.setState(bassStrength / 50);
                            virtualSlider.setState(virtualStrength / 50);
                            loudSlider.setState(loudGain / 500);
                            // setProgress notifies this activity's listener when the value
                            // changes, and onProgressChanged ignores fromUser. So while canEnable
                            // is true, each call here also sets that band level and saves.
                            sliders[0].setProgress(slider0);
                            sliders[1].setProgress(slider1);
                            sliders[2].setProgress(slider2);
                            sliders[3].setProgress(slider3);
                            sliders[4].setProgress(slider4);
                            Log.i("presetlog", "result query " + slider1);
                            try {
                                if (bb != null) {
                                    bb.setStrength((short) bassStrength);
                                } else {
                                    // A null effect is rebuilt at priority 100 on a new
                                    // MediaPlayer's session rather than on session 0.
                                    bb = new BassBoost(100, new MediaPlayer().getAudioSessionId());
                                    bb.setStrength((short) bassStrength);
                                }

                                if (virtualizer != null) {
                                    virtualizer.setStrength((short) virtualStrength);
                                } else {
                                    virtualizer = new Virtualizer(100, new MediaPlayer().getAudioSessionId());
                                    virtualizer.setStrength((short) virtualStrength);
                                }

                                if (loudnessEnhancer != null) {
                                    loudnessEnhancer.setTargetGain(loudGain);
                                } else {
                                    loudnessEnhancer = new LoudnessEnhancer(new MediaPlayer().getAudioSessionId());
                                    loudnessEnhancer.setTargetGain(loudGain);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // With Customs selected, the row's slider values become band levels:
                            // progress p gives min + (max - min) * p / 100, so with -1500..1500, p
                            // = 50 gives 0. Otherwise the selected platform preset is applied
                            // again, and if that throws, the preset view is hidden.
                            if (spinnerPos == eqPreset.size() - 1) {
                                eq.setBandLevel((short) 0, (short) (min_level + (max_level - min_level) * slider0 / 100));
                                eq.setBandLevel((short) 1, (short) (min_level + (max_level - min_level) * slider1 / 100));
                                eq.setBandLevel((short) 2, (short) (min_level + (max_level - min_level) * slider2 / 100));
                                eq.setBandLevel((short) 3, (short) (min_level + (max_level - min_level) * slider3 / 100));
                                eq.setBandLevel((short) 4, (short) (min_level + (max_level - min_level) * slider4 / 100));
                            } else {
                                try {
                                    eq.usePreset((short) spinnerPos);
                                } catch (Throwable e) {
                                    disablePreset();                                e.printStackTrace();
                                }
                            }
                            user_preset_dialog.setVisibility(View.GONE);
                        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException err) {
                            err.printStackTrace();
                        }
                    }
                });

                // The notification helper is opened before the switches are found; the master
                // switch listener later shows its on or off state.
                Notification notification = new Notification(this);
                notification.openNotification();
                switch_equalizer = findViewById(R.id.switchEnable);
                toggle_image = findViewById(R.id.toggle_image);
                // Checked before any listener is attached, so this sets only the initial look;
                // updateUI may change it from saved state.
                switch_equalizer.setChecked(true);
                set_switch_image(true);
                spinner = findViewById(R.id.spinner);
                sliders[0] = findViewById(R.id.mySeekBar0);
                slider_labels[0] = findViewById(R.id.centerFreq0);
                sliders[1] = findViewById(R.id.mySeekBar1);
                slider_labels[1] = findViewById(R.id.centerFreq1);
                sliders[2] = findViewById(R.id.mySeekBar2);
                slider_labels[2] = findViewById(R.id.centerFreq2);
                sliders[3] = findViewById(R.id.mySeekBar3);
                slider_labels[3] = findViewById(R.id.centerFreq3);
                sliders[4] = findViewById(R.id.mySeekBar4);
                slider_labels[4] = findViewById(R.id.centerFreq4);
                bassSlider = findViewById(R.id.bassSeekBar);
                virtualSlider = findViewById(R.id.virtualSeekBar);
                enableBass = findViewById(R.id.bassSwitch);
                enableVirtual = findViewById(R.id.virtualSwitch);
                enableLoud = findViewById(R.id.volSwitch);
                loudSlider = findViewById(R.id.volSeekBar);
                presetView = findViewById(R.id.presetView);
                loudnessView = findViewById(R.id.loudnessView);

                // The effect switches start off while no listener is attached, so no effect is
                // touched here.
                enableLoud.setChecked(false);
                enableBass.setChecked(false);
                enableVirtual.setChecked(false);
                eqPreset = new ArrayList<String>();

                // Creates arrayAdapter over eqPreset while the list is still empty; the names are
                // added further down.
                set_drop_down_list_bg();

                // Logging only; it builds a MediaPlayer just to print its session id.
                Log.e("TAG", "onCreate: " + new MediaPlayer().getAudioSessionId() );

                // Session 0 attaches the effect to the global output mix. If that fails, it falls
                // back to the session of a fresh MediaPlayer.
                try {
                    eq = new Equalizer(100, 0);
                } catch (RuntimeException e) {
                    eq = new Equalizer(100, new MediaPlayer().getAudioSessionId());
                    e.printStackTrace();
                }
                // The other three effects follow the same pattern at priority 100.
                // LoudnessEnhancer takes only a session.
                try {
                    bb = new BassBoost(100, 0);
                } catch (RuntimeException e) {
                    bb = new BassBoost(100, new MediaPlayer().getAudioSessionId());
                    e.printStackTrace();
                }
                try {
                    virtualizer = new Virtualizer(100, 0);
                } catch (RuntimeException e) {
                    virtualizer = new Virtualizer(100, new MediaPlayer().getAudioSessionId());
                    e.printStackTrace();
                }
                try {
                    loudnessEnhancer = new LoudnessEnhancer(0);
                } catch (RuntimeException e) {
                    loudnessEnhancer = new LoudnessEnhancer(new MediaPlayer().getAudioSessionId());
                    e.printStackTrace();
                }

                Log.e("TAG", "onCreate: " + eq);
                // The band range read here replaces the 0..100 default, and every slider and level
                // formula in this class uses these two values.
                if (eq != null) {
                    num_sliders = eq.getNumberOfBands();
                    short[] bandLevelRange = eq.getBandLevelRange();
                    min_level = bandLevelRange[0];
                    max_level = bandLevelRange[1];
                    Log.e("TAG", "onCreate1: " + num_sliders );

                    // Only bands that have a slider get a listener and a label, so at most five.
                    for (int k = 0; (k < num_sliders) && (k < 5); k++) {
                        int centerFreq = eq.getCenterFreq((short) k);
                        sliders[k].setOnSeekBarChangeListener(this);
                        // Center frequencies come in milliHertz; milliHzToString turns them into
                        // labels.
                        slider_labels[k].setText(milliHzToString(centerFreq));
                    }

                    // Names are added in the platform's order, so spinner index i maps straight to
                    // usePreset(i).
                    for (short i = 0; i < eq.getNumberOfPresets(); i += 1) {
                        eqPreset.add(eq.getPresetName(i));
                    }

                    // Appended last, so its index equals the platform preset count; every custom
                    // check compares spinnerPos with eqPreset.size() - 1.
                    eqPreset.add("Customs");
                    spinner.setAdapter(arrayAdapter);
                }

                // Writes defaults only on first run, before updateUI reads them back.
                initialize();

                // updateUI runs while canEnable is still false, so the slider progress it sets
                // does not write bands or save. The switch listeners are not attached yet either,
                // so restoring switches triggers nothing.
                try {
                    updateUI();
                    canEnable = true;
                } catch (Throwable e) {
                    // If restoring fails, everything is turned off and canEnable stays false, so
                    // later switch changes also lead to disableEvery.
                    disableEvery();
                    e.printStackTrace();
                }
                // Restores the saved selection before the selection listener is attached.
                spinner.setSelection(spinnerPos);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // A platform preset is applied, its band levels are copied back to the
                            // sliders, and the state is saved.
                            if (position < eqPreset.size() - 1) {
                                try {
                                    eq.usePreset((short) position);
                                    canPreset = true;
                                    spinnerPos = position;
                                    updateSliders();
                                    saveChanges();
                                } catch (Throwable e) {
                                    disablePreset();                                e.printStackTrace();
                                }
                            } else {
                                // For Customs, dontcall keeps saveChanges from writing the current
                                // band levels over the stored custom ones before applyChanges
                                // reads and applies them.
                                dontcall = true;
                                spinnerPos = position;
                                saveChanges();
                                applyChanges();
                                updateSliders();
                                dontcall = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                virtualSlider.setOnStateChanged(new Knob.OnStateChanged() {
                    @Override
                    public void onState(int state) {
                        // Each knob step is 50 strength units, so step 10 sets 500.
                        int level = state * 50;
                        // Without control, or while canEnable is false, the strength stays as it
                        // is, but the following saveChanges still stores the effect's current
                        // strength.
                        if (canEnable && virtualizer.hasControl()) {
                            virtualizer.setStrength((short) level);
                            saveChanges();
                        } else {
                            virtualSlider.setEnabled(true);
                        }
                        saveChanges();
                    }
                });

                bassSlider.setOnStateChanged(new Knob.OnStateChanged() {
                    @Override
                    public void onState(int state) {
                        int level = state * 50;
                        if (canEnable && bb.hasControl()) {
                            bb.setStrength((short) level);
                            saveChanges();
                        } else {
                            bassSlider.setEnabled(true);
                        }
                        saveChanges();
                    }
                });

                loudSlider.setOnStateChanged(new Knob.OnStateChanged() {
                    @Override
                    public void onState(int state) {
                        // Each loudness step is 500 millibels of target gain, so step 3 targets
                        // 1500.
                        int target = state * 500;
                        if (canEnable && loudnessEnhancer.hasControl()) {
                            loudnessEnhancer.setTargetGain(target);
                            saveChanges();
                        } else {
                            loudSlider.setEnabled(true);
                        }
                        saveChanges();
                    }
                });

                // Each effect switch enables or disables its effect and knob, saves, and then lets
                // serviceChecker start or stop the service; with canEnable false it calls
                // disableEvery instead.
                if (virtualizer != null) {
                    enableVirtual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (canEnable) {
                                if (enableVirtual.isChecked()) {
                                    virtualizer.setEnabled(true);
                                    virtualSlider.setEnabled(true);
                                    saveChanges();
                                } else {
                                    virtualizer.setEnabled(false);
                                    virtualSlider.setEnabled(false);
                                    saveChanges();
                                }
                                serviceChecker();
                            } else {
                                disableEvery();
                            }
                        }
                    });
                }

                if (bb != null) {
                    enableBass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (canEnable) {
                                if (enableBass.isChecked()) {
                                    bb.setEnabled(true);
                                    bassSlider.setEnabled(true);
                                    saveChanges();
                                } else {
                                    bb.setEnabled(false);
                                    bassSlider.setEnabled(false);
                                    saveChanges();
                                }
                                serviceChecker();
                            } else {
                                disableEvery();
                            }
                        }
                    });
                }

                if (loudnessEnhancer != null) {
                    enableLoud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (canEnable) {
                                if (enableLoud.isChecked()) {
                                    // Turning loudness on shows the warning toast before the
                                    // effect is enabled.
                                    Toast.makeText(getApplicationContext(), R.string.warning, Toast.LENGTH_SHORT).show();
                                    loudnessEnhancer.setEnabled(true);
                                    loudSlider.setEnabled(true);
                                    saveChanges();
                                } else {
                                    loudnessEnhancer.setEnabled(false);
                                    loudSlider.setEnabled(false);
                                    saveChanges();
                                }
                                serviceChecker();
                            } else {
                                disableEvery();
                            }
                        }
                    });
                }

                if (eq != null) {
                    // The master switch also drives the three effect switches, whose own listeners
                    // then enable or disable their effects, save and check the service.
                    switch_equalizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (canEnable) {
                                if (switch_equalizer.isChecked()) {
                                    set_switch_image(true);
                                    notification.showNotification();
                                    enableLoud.setChecked(true);
                                    enableBass.setChecked(true);
                                    enableVirtual.setChecked(true);
                                    spinner.setEnabled(true);
                                    eq.setEnabled(true);
                                    saveChanges();
                                    // All five sliders are toggled regardless of num_sliders.
                                    for (int i = 0; i < 5; i++) {
                                        sliders[i].setEnabled(true);
                                    }
                                } else {
                                    set_switch_image(false);
                                    notification.showNotificationoff();
                                    enableLoud.setChecked(false);
                                    enableBass.setChecked(false);
                                    enableVirtual.setChecked(false);
                                    spinner.setEnabled(false);
                                    eq.setEnabled(false);
                                    saveChanges();
                                    for (int i = 0; i < 5; i++) {
                                        sliders[i].setEnabled(false);
                                    }
                                }
                                serviceChecker();
                            } else {
                                disableEvery();
                            }
                        }
                    });
                }

                // Now that the listener is attached, this fires it only if updateUI left the
                // switch off, which turns every effect on. If the switch is already checked,
                // nothing is notified.
                switch_equalizer.setChecked(true);
                set_switch_image(true);

                equalizer_fragment_title = findViewById(R.id.equalizer_fragment_title);
                equalizer_fragment_title.setText("Equalizer");

                mEntries.clear();

                // If a row carrying ids exists, each matching index from getAllData is applied in
                // turn, so the last match decides the final state. set_saved_preset reads row i of
                // getDataItem, so both queries must list rows in the same order.
                databaseHandler = new DbHandler(this);
                Saved_pre = databaseHandler.CheckFavourite(ids);
                if (Saved_pre){
                    mEntries = databaseHandler.getAllData();

                    for (int i = 0; i <mEntries.size(); i++) {
                        if (mEntries.get(i).getIds().equals(ids)){
                         set_saved_preset(i);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("TAG", "onCreate: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds preset from every row of getDataItem and binds a new UserPresetAdapter to the
         * list. Each row gets the current ids value rather than a stored column. On an empty table
         * the loop does not run and the list becomes empty.
         */
        public void loadPresetDialog(){
        preset.clear();
            databaseHandler = new DbHandler(getApplicationContext());
            Cursor cursor = databaseHandler.getDataItem();
            int rowCount = cursor.getCount();

            // The cursor is positioned once here; the loop then reads exactly getCount rows,
            // advancing after each.
            cursor.moveToFirst();

            for (int row = 0; row < rowCount; row++){

                preset.add(new Presets(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8),
                        cursor.getInt(9),
                        cursor.getInt(10),
                        cursor.getInt(11),
                        cursor.getInt(12),
                        ids
                ));
                cursor.moveToNext();
            }
            cursor.close();

            UserPresetAdapter adapter =new UserPresetAdapter(EqualizerActivity.this, preset);
                favouritelist.setAdapter(adapter);
    }

        /**
         * Integer division picks the unit: 60000 gives 60Hz, 14000000 gives 14kHz, 3600000 gives
         * 3kHz, and anything under 1000 gives an empty string.
         */
        public String milliHzToString(int milliHz) {
            if (milliHz < 1000)
                return "";
            else if (milliHz < 1000000)
                return "" + (milliHz / 1000) + "Hz";
            else
                return "" + (milliHz / 1000000) + "kHz";
        }

        /**
         * Maps progress to a band level and applies it to the band whose slider moved. With a
         * range of -1500..1500, progress 80 gives -1500 + 3000 * 80 / 100 = 900. Nothing happens
         * while canEnable is false. The loop also returns as soon as eq lacks control, whether or
         * not the moved slider has been matched yet.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (eq == null || !canEnable) {
                return;
            }
            int level = min_level + (max_level - min_level) * progress / 100;
            for (int i = 0; i < num_sliders; i++) {
                if (sliders[i] == seekBar ) {
                    if (!eq.hasControl())
                        return;
                    Log.e("TAG", i + " onCreate2: " + level);
                    eq.setBandLevel((short) i, (short) level);
                    saveChanges();
                    return;
                }
                else if (!eq.hasControl())
                    return;
            }
        }
        /**
         * Touching any band slider switches the spinner to Customs, so later saves include the
         * slider keys because spinnerPos is then the last index.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.e("TAG", "onCreate3: ");
            spinner.setSelection(eqPreset.size() - 1);
            spinnerPos = eqPreset.size() - 1;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    /**
     * Shows the overlay, or a toast when no preset rows are loaded.
     */
    private void loadPreset(){

        if (preset.isEmpty()){
            Toast.makeText(this, "Preset Empty ", Toast.LENGTH_LONG).show();
        }
        else {
            user_preset_dialog.setVisibility(View.VISIBLE);
        }
    }

        /**
         * Shows a naming dialog. Yes stores the switches, effect strengths and band slider values
         * as a DbHandler row and reloads the list; No only closes the dialog.
         */
        public void showDialogSave() {
            final Dialog conform_dialog = new Dialog(EqualizerActivity.this, R.style.TransparentBackground);
            conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            conform_dialog.setContentView(R.layout.dialog_add_new);

            final EditText textInputEditText = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

            Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
            Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name is refused. An existing preset with the same name is
                    // deleted first, so saving under a name replaces that preset.
                    if (textInputEditText.getText().length() < 1){
                        Toast.makeText(EqualizerActivity.this, "Please input preset name to save..", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // jumlahPreset is incremented before the row is built, so the new row's
                        // pos is the incremented count.
                        jumlahPreset = jumlahPreset+1;
                        databaseHandler = new DbHandler(getApplicationContext());
                        Saved_pre = databaseHandler.CheckFavourite_both(ids,textInputEditText.getText().toString());
                        if (Saved_pre){
                            databaseHandler.deleteTitle(textInputEditText.getText().toString());
                        }
                        // An anonymous Presets subclass fills its fields in an instance
                        // initializer. A null effect is created on a fresh MediaPlayer session
                        // just to read a strength from it.
                        databaseHandler.AddPresets(new Presets(){
                            {
                                pos = jumlahPreset;
                                nama = textInputEditText.getText().toString();
                                bbswitch = enableBass.isChecked()?1:0;
                                virswitch = enableVirtual.isChecked()?1:0;
                                loudswitch = enableLoud.isChecked()?1:0;
                                if (bb == null) {bb = new BassBoost(100, new MediaPlayer().getAudioSessionId());}
                                bbslider = bb.getRoundedStrength();
                                if (virtualizer == null) {virtualizer = new Virtualizer(100, new MediaPlayer().getAudioSessionId());}
                                virslider = virtualizer.getRoundedStrength();
                                if (loudnessEnhancer == null) {loudnessEnhancer = new LoudnessEnhancer(new MediaPlayer().getAudioSessionId());}
                                loudslider =  loudnessEnhancer.getTargetGain();
                                // Band level back to progress: level * 100 / (max - min) + 50.
                                // With -1500..1500, level 900 gives 900 * 100 / 3000 + 50 = 80,
                                // the reverse of onProgressChanged.
                                slider0 = ((eq.getBandLevel((short) 0) * 100) / (max_level - min_level))+50;
                                slider1 = ((eq.getBandLevel((short) 1) * 100) / (max_level - min_level))+50;
                                slider2 = ((eq.getBandLevel((short) 2) * 100) / (max_level - min_level))+50;
                                slider3 = ((eq.getBandLevel((short) 3) * 100) / (max_level - min_level))+50;
                                slider4 = ((eq.getBandLevel((short) 4) * 100) / (max_level - min_level))+50;
                                Ids= ids;
                            }
                        });
                        // Reloads the list so the new row, and the removal of any replaced row,
                        // show at once.
                        loadPresetDialog();
                        conform_dialog.dismiss();
                        Toast.makeText(EqualizerActivity.this, " Preset "+textInputEditText.getText()+" saved !", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conform_dialog.dismiss();
                }
            });
            conform_dialog.show();
        }

        /**
         * Restores saved state through applyChanges, syncs the service, and sets each effect and
         * its control enabled from its switch. It then reads the effect values back into the
         * sliders and knobs. onCreate calls it before canEnable is set.
         */
        public void updateUI() {
            applyChanges();
            serviceChecker();
            if (enableBass.isChecked()) {
                bassSlider.setEnabled(true);
                bb.setEnabled(true);
            } else {
                bassSlider.setEnabled(false);
                bb.setEnabled(false);
            }
            if (enableVirtual.isChecked()) {
                virtualizer.setEnabled(true);
                virtualSlider.setEnabled(true);
            } else {
                virtualizer.setEnabled(false);
                virtualSlider.setEnabled(false);
            }
            if (enableLoud.isChecked()) {
                loudnessEnhancer.setEnabled(true);
                loudSlider.setEnabled(true);
            } else {
                loudnessEnhancer.setEnabled(false);
                loudSlider.setEnabled(false);
            }
            if (switch_equalizer.isChecked()) {
                spinner.setEnabled(true);
                for (int i = 0; i < 5; i++) {
                    sliders[i].setEnabled(true);
                }
                eq.setEnabled(true);
            } else {
                spinner.setEnabled(false);
                for (int i = 0; i < 5; i++) {
                    sliders[i].setEnabled(false);
                }
                eq.setEnabled(false);
            }
            updateSliders();
            updateBassBoost();
            updateVirtualizer();
            updateLoudness();
        }

        /**
         * Sets each bound slider from eq's band level by the reverse formula, so level 0 gives 50.
         * The first call after set_saved_preset only clears the flag, keeping the database values
         * on the sliders.
         */
        public void updateSliders() {
        if (from_saved_preset){
            from_saved_preset =false;
        }else{
            for (int k = 0; (k < num_sliders) && (k < 5); k++) {
                sliders[k].setProgress(((eq != null ? eq.getBandLevel((short) k) : 0) * 100) / (max_level - min_level) + 50);
            }
        }
        }

        /**
         * Knob step from the rounded strength, so 1000 gives step 20; a null effect shows step 0.
         */
        public void updateBassBoost() {
            if (bb != null) {
                int bassStrength = bb.getRoundedStrength() / 50;
                bassSlider.setState(bassStrength);
            } else {
                bassSlider.setState(0);
            }
        }

        public void updateVirtualizer() {
            if (virtualizer != null) {
                int virtualStrength = virtualizer.getRoundedStrength() / 50;
                virtualSlider.setState(virtualStrength);
            } else {
                virtualSlider.setState(0);
            }
        }

        /**
         * The gain is cast to int and divided by 500, so 1800 shows step 3.
         */
        public void updateLoudness() {
            if (loudnessEnhancer != null) {
                int loudStrength = (int) loudnessEnhancer.getTargetGain() / 500;
                loudSlider.setState(loudStrength);
            } else {
                loudSlider.setState(0);
            }
        }

        /**
         * Writes the whole control state to default preferences with apply(), which does not wait
         * for the disk. Strengths are read from the effects, and a missing effect is created on
         * session 0 first; any failure there stores zero for all three. Band slider keys are
         * written only when Customs is selected and dontcall is false, so applying a platform
         * preset never overwrites the saved custom levels.
         */
        public void saveChanges() {
            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("initial", true);
            editor.putBoolean("eqswitch", switch_equalizer.isChecked());
            editor.putBoolean("bbswitch", enableBass.isChecked());
            editor.putBoolean("virswitch", enableVirtual.isChecked());
            editor.putBoolean("loudswitch", enableLoud.isChecked());
            editor.putInt("spinnerpos", spinnerPos);
            try {
                if (bb != null){
                    editor.putInt("bbslider", bb.getRoundedStrength());
                }else {
                    bb = new BassBoost(100, 0);
                    editor.putInt("bbslider", bb.getRoundedStrength());
                }

                if (virtualizer != null){
                    editor.putInt("virslider", virtualizer.getRoundedStrength());
                }else {
                    virtualizer = new Virtualizer(100, 0);
                    editor.putInt("virslider", virtualizer.getRoundedStrength());
                }

                if (loudnessEnhancer != null){
                    editor.putFloat("loudslider",loudnessEnhancer.getTargetGain());
                }else {
                    loudnessEnhancer = new LoudnessEnhancer(0);
                    editor.putFloat("loudslider",loudnessEnhancer.getTargetGain());
                }
            } catch (Throwable e) {
                Log.e("TAG", "saveChanges: " + e.getLocalizedMessage() );
                editor.putInt("bbslider", 0);
                editor.putInt("virslider", 0);
                editor.putFloat("loudslider",0);
                e.printStackTrace();
            }
            if (spinnerPos == eqPreset.size() - 1 && !dontcall) {
                editor.putInt("slider0", ((eq.getBandLevel((short) 0) * 100) / (max_level - min_level))+50);
                editor.putInt("slider1", ((eq.getBandLevel((short) 1) * 100) / (max_level - min_level))+50);
                editor.putInt("slider2", ((eq.getBandLevel((short) 2) * 100) / (max_level - min_level))+50);
                editor.putInt("slider3", ((eq.getBandLevel((short) 3) * 100) / (max_level - min_level))+50);
                editor.putInt("slider4", ((eq.getBandLevel((short) 4) * 100) / (max_level - min_level))+50);
            }
            editor.apply();
        }

        /**
         * Reads the preferences back into the switches and effects. Missing keys default to
         * equalizer, bass and virtualizer on and loudness off. With Customs selected, each stored
         * slider becomes a band level; a missing slider key reads 0, which maps to min_level.
         * Otherwise the stored platform preset is applied, and if that throws, the preset view is
         * hidden.
         */
        public void applyChanges() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            spinnerPos = preferences.getInt("spinnerpos", 0);
            // These setChecked calls fire any switch listeners already attached, which may then
            // save and start or stop the service.
            switch_equalizer.setChecked(preferences.getBoolean("eqswitch", true));
            enableBass.setChecked(preferences.getBoolean("bbswitch", true));
            enableVirtual.setChecked(preferences.getBoolean("virswitch", true));
            enableLoud.setChecked(preferences.getBoolean("loudswitch", false));
            try {
                if (bb != null){
                    bb.setStrength((short) preferences.getInt("bbslider", 0));
                }else {
                    bb = new BassBoost(100, new MediaPlayer().getAudioSessionId());
                    bb.setStrength((short) preferences.getInt("bbslider", 0));
                }

                if (virtualizer != null){
                    virtualizer.setStrength((short) preferences.getInt("virslider", 0));
                }else {
                    virtualizer = new Virtualizer(100, new MediaPlayer().getAudioSessionId());
                    virtualizer.setStrength((short) preferences.getInt("virslider", 0));
                }

                if (loudnessEnhancer != null){
                    loudnessEnhancer.setTargetGain((int) preferences.getFloat("loudslider", 0));
                }else {
                    loudnessEnhancer = new LoudnessEnhancer(0);
                    loudnessEnhancer.setTargetGain((int) preferences.getFloat("loudslider", 0));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (spinnerPos == eqPreset.size() - 1) {
                eq.setBandLevel((short) 0, (short) (min_level + (max_level - min_level) * preferences.getInt("slider0", 0) / 100));
                eq.setBandLevel((short) 1, (short) (min_level + (max_level - min_level) * preferences.getInt("slider1", 0) / 100));
                eq.setBandLevel((short) 2, (short) (min_level + (max_level - min_level) * preferences.getInt("slider2", 0) / 100));
                eq.setBandLevel((short) 3, (short) (min_level + (max_level - min_level) * preferences.getInt("slider3", 0) / 100));
                eq.setBandLevel((short) 4, (short) (min_level + (max_level - min_level) * preferences.getInt("slider4", 0) / 100));
            } else {
                try {
                    eq.usePreset((short) spinnerPos);
                } catch (Throwable e) {
                    disablePreset();                e.printStackTrace();
                }
            }
        }

        /**
         * Shows a toast, then turns off every switch, control and effect and clears canEnable.
         * From then on, band and knob moves leave the effects alone and switch changes come back
         * here.
         */
        public void disableEvery() {
            Toast.makeText(this, R.string.disableOther, Toast.LENGTH_SHORT).show();
            spinner.setEnabled(false);
            switch_equalizer.setChecked(false);
            set_switch_image(false);
            enableVirtual.setChecked(false);
            enableBass.setChecked(false);
            enableLoud.setChecked(false);
            canEnable = false;
            loudnessEnhancer.setEnabled(false);
            loudSlider.setEnabled(false);
            virtualizer.setEnabled(false);
            virtualSlider.setEnabled(false);
            bassSlider.setEnabled(false);
            bb.setEnabled(false);
            for (int i = 0; i < 5; i++) {
                sliders[i].setEnabled(false);
            }
            eq.setEnabled(false);
        }

        /**
         * Hides the preset area and marks presets unavailable; it is called wherever usePreset
         * throws.
         */
        public void disablePreset() {
            presetView.setVisibility(View.GONE);
            canPreset = false;
        }

        /**
         * Runs only on first run, when the initial key is absent. It stores every switch off, the
         * current effect strengths, band levels converted to slider progress, and preset index 0.
         * Later runs keep the saved values.
         */
        public void initialize() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            if (!preferences.contains("initial")) {
                editor.putBoolean("initial", true);
                editor.putBoolean("eqswitch", false);
                editor.putBoolean("bbswitch", false);
                editor.putBoolean("virswitch", false);
                editor.putInt("bbslider", bb.getRoundedStrength());
                editor.putBoolean("loudswitch",false);
                editor.putFloat("loudslider",loudnessEnhancer.getTargetGain());
                editor.putInt("virslider", virtualizer.getRoundedStrength());
                editor.putInt("slider0", ((eq.getBandLevel((short) 0) * 100) / (max_level - min_level))+50);
                editor.putInt("slider1", ((eq.getBandLevel((short) 1) * 100) / (max_level - min_level))+50);
                editor.putInt("slider2", ((eq.getBandLevel((short) 2) * 100) / (max_level - min_level))+50);
                editor.putInt("slider3", ((eq.getBandLevel((short) 3) * 100) / (max_level - min_level))+50);
                editor.putInt("slider4", ((eq.getBandLevel((short) 4) * 100) / (max_level - min_level))+50);
                editor.putInt("spinnerpos", 0);
                editor.apply();
            }
        }

        /**
         * Sends ForegroundService the start action when any of the four switches is on and the
         * stop action otherwise. Both go through startService, so the service handles stopping
         * itself.
         */
        public void serviceChecker() {
            if (switch_equalizer.isChecked() || enableBass.isChecked() || enableVirtual.isChecked() || enableLoud.isChecked()) {
                Intent startIntent = new Intent(this, ForegroundService.class);
                startIntent.setAction("com.eypcnn.foregroundservice.action.startforeground");
                startService(startIntent);
            } else {
                Intent stopIntent = new Intent(this, ForegroundService.class);
                stopIntent.setAction("com.eypcnn.foregroundservice.action.stopforeground");
                startService(stopIntent);
            }
        }

    /**
     * Applies database row i the way the list click handler does, but with local values, then
     * selects Customs and closes the overlay. from_saved_preset is set first so the next
     * updateSliders call leaves the progress set here in place.
     */
    public void set_saved_preset(int i){

        from_saved_preset = true;
        databaseHandler = new DbHandler(getApplicationContext());
        Cursor cursor = databaseHandler.getDataItem();

        cursor.moveToPosition(i);
        int bbswitch = cursor.getInt(2);
        int virswitch = cursor.getInt(3);
        int loudswitch = cursor.getInt(4);
        int bassStrength = cursor.getInt(5);
        int virtualStrength = cursor.getInt(6);
        int loudGain = cursor.getInt(7);
        int slider0 = cursor.getInt(8);
        int slider1 = cursor.getInt(9);
        int slider2 = cursor.getInt(10);
        int slider3 = cursor.getInt(11);
        int slider4 = cursor.getInt(12);
        cursor.close();

        if (!switch_equalizer.isChecked()) {
            switch_equalizer.setChecked(true);
            set_switch_image(true);
        }
        enableBass.setChecked(bbswitch == 1);
        enableVirtual.setChecked(virswitch == 1);
        enableLoud.setChecked(loudswitch == 1);

        // The knobs show steps; the effects below get the raw stored values, as in the list click
        // handler.
        bassSlider.setState(bassStrength / 50);
        virtualSlider.setState(virtualStrength / 50);
        loudSlider.setState(loudGain / 500);

        // No setBandLevel follows here; band levels change only through the slider listener, and
        // only while canEnable is true.
        sliders[0].setProgress(slider0);
        sliders[1].setProgress(slider1);
        sliders[2].setProgress(slider2);
        sliders[3].setProgress(slider3);
        sliders[4].setProgress(slider4);
        Log.i("presetlog", "result query " + slider1);
        try {
            if (bb != null) {
                bb.setStrength((short) bassStrength);
            } else {
                bb = new BassBoost(100, new MediaPlayer().getAudioSessionId());
                bb.setStrength((short) bassStrength);
            }

            if (virtualizer != null) {
                virtualizer.setStrength((short) virtualStrength);
            } else {
                virtualizer = new Virtualizer(100, new MediaPlayer().getAudioSessionId());
                virtualizer.setStrength((short) virtualStrength);
            }

            if (loudnessEnhancer != null) {
                loudnessEnhancer.setTargetGain(loudGain);
            } else {
                loudnessEnhancer = new LoudnessEnhancer(new MediaPlayer().getAudioSessionId());
                loudnessEnhancer.setTargetGain(loudGain);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Selecting Customs makes later saveChanges calls include the band slider keys.
        spinner.setSelection(eqPreset.size() - 1);
        user_preset_dialog.setVisibility(View.GONE);

    }

    /**
     * The ad setup runs on every resume, not only when the screen is created.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * Decides whether ads load. Removed ads or no connection hide the ad area. EEA users go
     * through the consent process first unless consent has already been set. Everyone else goes
     * straight to AdsProcess.
     */
    private void AdMobConsent(){

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {

            if (EUGeneralClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }

                } else {
                    AdsProcess();
                }
            } else {
                // no internet
                HideViews();
            }
        }else{
            HideViews();
        }
    }

    /**
     * Ads load only for users flagged GOOGLE_PLAY_STORE_USER_ONLY; otherwise the ad area is
     * hidden.
     */
    private void AdsProcess() {

        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();

        } else {
            HideViews();
        }
    }

    private void HideViews(){

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds a request, non-personalized through the npa extra when SHOW_NON_PERSONALIZE_ADS is
     * set, and places a new adaptive banner in the ad area.
     */
    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // A resume replaces the banner of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * The screen width in dp from the current configuration gives an anchored adaptive size for
     * the current orientation.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Loads an interstitial in the background; the callback stores or clears it, and
     * ShowAdMobInterstitialAd checks that field later. Any exception while building or starting
     * the request is only logged.
     */
    private void LoadAdMobInterstitialAd() {

        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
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

        /**
         * Back closes the preset overlay first if it is open; the screen leaves on a later press.
         */
        @Override
    public void onBackPressed() {
        if (user_preset_dialog.getVisibility() == View.VISIBLE){
            user_preset_dialog.setVisibility(View.GONE);
        }else {
            // The screen closes through BackScreen, after the interstitial when one is shown.
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
                    ShowAdMobInterstitialAd();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        }
    }

    /**
     * Shows the interstitial only when one is loaded and the app process is at least started;
     * otherwise it leaves at once.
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

    /**
     * Both dismissal and a failure to show lead to BackScreen. The stored ad is cleared once
     * shown, so it is used only once. is_show_open_ad stays false from here until BackScreen sets
     * it to true.
     */
    private void DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }

        ad_mob_interstitial.show(EqualizerActivity.this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * The spinner uses spinner_list for the closed view and spinner_dropdown_list for the open
     * list.
     */
    public void set_drop_down_list_bg(){

        arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_list, eqPreset);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
    }

    /**
     * toggle_image is a separate image kept in step with the master switch by explicit calls, not
     * by a listener of its own.
     */
    public  void set_switch_image(boolean state){
        if (state){
            toggle_image.setImageResource(R.drawable.toggle_on);
        }else {
            toggle_image.setImageResource(R.drawable.toggle_off);
        }
    }
        /**
         * Sets is_show_open_ad back to true before finishing, the counterpart of
         * DisplayInterstitialAd setting it to false.
         */
        private void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
            finish();
    }

}
