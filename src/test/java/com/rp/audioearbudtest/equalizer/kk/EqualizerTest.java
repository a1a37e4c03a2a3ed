/*
 * Drives the equalizer screen end to end under Robolectric, starting each test from the home
 * screen that AppLauncher opens and reaching the screen by clicking its entry. The helpers click
 * or touch views and then drain the main looper, so posted UI work lands before any assertion.
 * They read private state by reflection: the audio effect objects, and the knob views' step field.
 * Saved presets are checked straight in the DbHandler database. The foreground service is checked
 * through the started-service queue and the notification manager. The sixth-band test changes a
 * static shadow field and puts it back before it ends.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rp.audioearbudtest.equalizer.kk.activity.EqualizerActivity;
import com.rp.audioearbudtest.equalizer.kk.activity.SplashActivity;
import com.rp.audioearbudtest.equalizer.kk.equalizer.ForegroundService;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.DbHandler;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.Presets;
import com.rp.audioearbudtest.equalizer.kk.shadows.ShadowPhoneEqualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * Action strings the screen sends to ForegroundService; lastService compares against them, and
     * the last test passes them straight to the service.
     */
    private static final String START = "com.eypcnn.foregroundservice.action.startforeground";
    private static final String STOP = "com.eypcnn.foregroundservice.action.stopforeground";
    /**
     * The five band sliders in band order, so BARS[i] is the view for band i, as used by
     * progress(a, i).
     */
    private static final int[] BARS = {R.id.mySeekBar0, R.id.mySeekBar1, R.id.mySeekBar2, R.id.mySeekBar3, R.id.mySeekBar4};
    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = AppLauncher.launch();
    }

    /** Opens the equalizer from the home screen's entry, as the user does. */
    private EqualizerActivity open() {
        // The screen is never launched directly: the intent the home click started is checked for
        // its target, then handed to a new activity that is taken through setup, so the screen
        // sees the same extras a user's tap would give it.
        home.findViewById(R.id.equiliserRl).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so handlers and posted updates triggered by
        // the previous step are finished before the test reads views or effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down and lifted at (x, y) of the view. */
    private static void touch(View v, float x, float y) {
        // DOWN and UP share one down time, with UP 50 ms later and at the same spot, so the view
        // sees a tap and not a drag; metaState is 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static <T> T get(Activity a, String field) {
        // Reads a private field by name; the return type is inferred at each call site, so a field
        // of another type fails there with a ClassCastException.
        return ReflectionHelpers.getField(a, field);
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static int progress(Activity a, int bar) {
        return ((SeekBar) a.findViewById(BARS[bar])).getProgress();
    }

    private static int knob(Activity a, int id) {
        // Reads the private int field named "state" of the knob view; tests compare it against
        // fixed step numbers such as 10 and 16.
        return ReflectionHelpers.getField(a.findViewById(id), "state");
    }

    private static void save(Activity a, String name) {
        // Relies on the add click opening a new dialog, so the latest dialog is the naming dialog
        // just shown; confirming runs the screen's own save path.
        a.findViewById(R.id.add_new_preset).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_conform_txt_message)).setText(name);
        d.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
    }

    private static List<String> names() {
        List<String> n = new ArrayList<>();
        // Opens a fresh DbHandler on the application context, so the names come from storage and
        // not from the screen's list adapter.
        for (Presets p : new DbHandler(RuntimeEnvironment.getApplication()).getAllData()) n.add(p.getNama());
        return n;
    }

    private static String lastService() {
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) last = i;
        assertEquals(ForegroundService.class.getName(), last.getComponent().getClassName());
        return last.getAction();
    }

    private static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must exist, so each ON or OFF update has to replace the earlier
        // one rather than add another; it must also open SplashActivity when tapped.
        assertEquals(1, all.size());
        assertEquals(SplashActivity.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void back(Activity a) {
        // Sends both halves of a back press, so a handler keyed to either the down or the up event
        // sees it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeEntryOpensAdjustsAndReopenRestores() {
        EqualizerActivity a = open();
        // The master switch is on as soon as the screen opens.
        assertTrue(checked(a, R.id.switchEnable));
        String[] labels = {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"};
        int[] ids = {R.id.centerFreq0, R.id.centerFreq1, R.id.centerFreq2, R.id.centerFreq3, R.id.centerFreq4};
        // Labels come from the shadowed band centre frequencies through milliHzToString, which
        // drops fractions; that is why a band just above 3 kHz shows as "3kHz".
        for (int i = 0; i < 5; i++) assertEquals(labels[i], ((TextView) a.findViewById(ids[i])).getText().toString());
        Spinner spinner = a.findViewById(R.id.spinner);
        // Eleven spinner entries; position 2 is Dance, and the last one, 10, is the Customs entry
        // that any manual change selects.
        assertEquals(11, spinner.getCount());
        assertEquals("Dance", spinner.getItemAtPosition(2));
        assertEquals("Customs", spinner.getItemAtPosition(10));

        spinner.setSelection(2);
        idle();
        Equalizer eq = get(a, "eq");
        int[] dance = {600, 0, 200, 400, 100};
        for (short b = 0; b < 5; b++) {
            assertEquals(dance[b], eq.getBandLevel(b));
            // Slider progress is level*100/3000 + 50 on a 0..100 scale, so Dance's 600 gives 20 +
            // 50 = 70, and 0 gives the midpoint 50.
            assertEquals(dance[b] * 100 / 3000 + 50, progress(a, b));
        }
        SeekBar bar = a.findViewById(R.id.mySeekBar1);
        // A tap at three quarters of the slider's width lifts band 1 above its midpoint and moves
        // the spinner to Customs.
        touch(bar, bar.getWidth() * 0.75f, bar.getHeight() / 2f);
        assertEquals(10, spinner.getSelectedItemPosition());
        int p = progress(a, 1);
        assertTrue(p > 50);
        // Level is back-computed as -1500 + 3000*p/100; for p = 75 that is 750. The round trip is
        // not exact: a level of 100 gives progress 53, which maps back to 90.
        assertEquals(-1500 + 3000 * p / 100, eq.getBandLevel((short) 1));

        View bass = a.findViewById(R.id.bassSeekBar), virt = a.findViewById(R.id.virtualSeekBar), loud = a.findViewById(R.id.volSeekBar);
        // The bass knob is tapped at the top centre, the virtualizer at its right edge and the
        // loudness knob at its left edge; the three asserts below give the strengths or gain each
        // tap produced.
        touch(bass, bass.getWidth() / 2f, 0);
        touch(virt, virt.getWidth(), virt.getHeight() / 2f);
        touch(loud, 0, loud.getHeight() / 2f);
        // Bass strength moves in steps of 50 per knob step: knob 10 gives 500 here, and knob 16
        // gives 800 in the preset test.
        assertEquals(500, ((BassBoost) get(a, "bb")).getRoundedStrength());
        assertEquals(800, ((Virtualizer) get(a, "virtualizer")).getRoundedStrength());
        assertEquals(2000, ((LoudnessEnhancer) get(a, "loudnessEnhancer")).getTargetGain(), 0);
        // Turning the virtualizer switch off disables the effect and also greys out its knob.
        a.findViewById(R.id.virtualSwitch).performClick();
        assertFalse(((Virtualizer) get(a, "virtualizer")).getEnabled());
        assertFalse(virt.isEnabled());

        SeekBar vol = a.findViewById(R.id.volbar);
        // A tap at the volume bar's right edge sets the music stream to its maximum, through
        // AudioManager.
        touch(vol, vol.getWidth(), vol.getHeight() / 2f);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));

        a.findViewById(R.id.equalizer_back_btn).performClick();
        assertTrue(a.isFinishing());
        // Reopening restores the last session: the spinner stays on Customs, and band 1's progress
        // and level, the bass strength, both knob steps and the virtualizer's off state all come
        // back.
        EqualizerActivity b = open();
        assertEquals(10, ((Spinner) b.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(p, progress(b, 1));
        assertEquals(eq.getBandLevel((short) 1), ((Equalizer) get(b, "eq")).getBandLevel((short) 1));
        assertEquals(500, ((BassBoost) get(b, "bb")).getRoundedStrength());
        assertEquals(10, knob(b, R.id.bassSeekBar));
        assertEquals(4, knob(b, R.id.volSeekBar));
        assertFalse(checked(b, R.id.virtualSwitch));
        assertFalse(b.findViewById(R.id.virtualSeekBar).isEnabled());
    }

    @Test
    public void aSixthBandLeavesTheFiveSlidersWorking() {
        // Six centre frequencies in millihertz; the static shadow field is shared by every test,
        // so the finally block puts back the five-band default even when an assert fails.
        ShadowPhoneEqualizer.centerMilliHertz = new int[]{60000, 230000, 910000, 3600000, 14000000, 18000000};
        try {
            EqualizerActivity a = open();
            // With more bands than the five sliders, the spinner and all five sliders still stay
            // enabled.
            assertTrue(a.findViewById(R.id.spinner).isEnabled());
            for (int id : BARS) assertTrue(a.findViewById(id).isEnabled());
        } finally {
            ShadowPhoneEqualizer.centerMilliHertz = ShadowPhoneEqualizer.FIVE_BANDS;
        }
    }

    @Test
    public void userPresetsSaveListApplyAndDelete() {
        EqualizerActivity a = open();
        a.findViewById(R.id.history_preset).performClick();
        // Opening the preset list before anything is saved shows only this toast; the toast text
        // ends with a space.
        assertEquals("Preset Empty ", ShadowToast.getTextOfLatestToast());
        View bass = a.findViewById(R.id.bassSeekBar);
        touch(bass, bass.getWidth() / 2f, 0);
        // "Quiet" is saved with the loudness switch off, bass on knob step 10 and band 0
        // untouched; "Loud" then turns the switch back on, moves bass to the right edge and moves
        // band 0 to 90 %.
        a.findViewById(R.id.volSwitch).performClick();
        int quietP = progress(a, 0);
        save(a, "Quiet");
        assertEquals(" Preset Quiet saved !", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.volSwitch).performClick();
        touch(bass, bass.getWidth(), bass.getHeight() / 2f);
        SeekBar bar = a.findViewById(R.id.mySeekBar0);
        touch(bar, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        int loudP = progress(a, 0);
        save(a, "Loud");

        a.findViewById(R.id.history_preset).performClick();
        View overlay = a.findViewById(R.id.user_preset_dialog);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Queued work is run before the rows are read through getChildAt.
        idle();
        ListView list = a.findViewById(R.id.favouritelist);
        assertEquals(2, list.getCount());
        assertEquals("Quiet", ((TextView) list.getChildAt(0).findViewById(R.id.txt_preset_name)).getText().toString());
        // Picking a row applies that preset's switch, knob, band progress and bass strength, and
        // it also closes the list overlay.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(checked(a, R.id.volSwitch));
        assertEquals(10, knob(a, R.id.bassSeekBar));
        assertEquals(quietP, progress(a, 0));
        assertEquals(500, ((BassBoost) get(a, "bb")).getRoundedStrength());

        a.findViewById(R.id.history_preset).performClick();
        idle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(checked(a, R.id.volSwitch));
        assertEquals(16, knob(a, R.id.bassSeekBar));
        assertEquals(loudP, progress(a, 0));
        assertEquals(800, ((BassBoost) get(a, "bb")).getRoundedStrength());

        a.findViewById(R.id.history_preset).performClick();
        idle();
        // While the overlay is shown, back closes only the overlay and the screen keeps running;
        // once the overlay is gone, a further back finishes the screen.
        back(a);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.history_preset).performClick();
        idle();
        // Deleting one of two rows keeps the overlay open with one row left, and deleting the last
        // row closes it and empties the database.
        list.getChildAt(0).findViewById(R.id.iv_delete_preset).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        list.getChildAt(0).findViewById(R.id.iv_delete_preset).performClick();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(names().isEmpty());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedPresetIsAppliedOnOpen() {
        EqualizerActivity a = open();
        // The preset is saved with bass off, then bass is turned back on without saving again.
        a.findViewById(R.id.bassSwitch).performClick();
        save(a, "NoBass");
        a.findViewById(R.id.bassSwitch).performClick();
        assertTrue(checked(a, R.id.bassSwitch));
        // The new screen shows the saved preset's bass-off state, not the unsaved change made
        // after it, with the spinner on Customs.
        EqualizerActivity b = open();
        assertFalse(checked(b, R.id.bassSwitch));
        assertEquals(10, ((Spinner) b.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void emptyNameIsRefusedAndSameNameReplacesThatPresetAlone() {
        EqualizerActivity a = open();
        // An empty name is refused with a toast, and the naming dialog stays open; nothing is
        // stored.
        save(a, "");
        assertEquals("Please input preset name to save..", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(names().isEmpty());
        save(a, "A");
        save(a, "B");
        a.findViewById(R.id.bassSwitch).performClick();
        // Saving under an existing name replaces only that row: two rows remain, A now has the
        // bass switch stored as 0, and B keeps 1.
        save(a, "A");
        List<Presets> all = new DbHandler(a).getAllData();
        assertEquals(2, all.size());
        for (Presets p : all) assertEquals(p.getNama().equals("B") ? 1 : 0, p.isBbswitch());
        // deleteTitle returns true on success and removes only the named row.
        assertTrue(new DbHandler(a).deleteTitle("B"));
        assertEquals(List.of("A"), names());
    }

    @Test
    public void masterSwitchPostsNotificationAndDrivesService() {
        EqualizerActivity a = open();
        // Opening the screen shows the warning string as a toast, posts an "ON" notification and
        // starts the service with the START action.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning), ShadowToast.getTextOfLatestToast());
        assertEquals("ON", notificationText());
        assertEquals(START, lastService());
        // Switching the master off posts "OFF" and sends STOP. It also disables the spinner, the
        // equalizer and every band slider, unchecks the three effect switches and disables bass
        // boost.
        a.findViewById(R.id.switchEnable).performClick();
        assertEquals("OFF", notificationText());
        assertEquals(STOP, lastService());
        assertFalse(a.findViewById(R.id.spinner).isEnabled());
        assertFalse(((Equalizer) get(a, "eq")).getEnabled());
        for (int id : BARS) assertFalse(a.findViewById(id).isEnabled());
        for (int id : new int[]{R.id.bassSwitch, R.id.virtualSwitch, R.id.volSwitch}) assertFalse(checked(a, id));
        assertFalse(((BassBoost) get(a, "bb")).getEnabled());
        // Switching back on restores "ON" and START, and it re-enables the loudness effect and the
        // sliders.
        a.findViewById(R.id.switchEnable).performClick();
        assertEquals("ON", notificationText());
        assertEquals(START, lastService());
        assertTrue(((LoudnessEnhancer) get(a, "loudnessEnhancer")).getEnabled());
        assertTrue(a.findViewById(R.id.mySeekBar2).isEnabled());
        a.findViewById(R.id.switchEnable).performClick();
        // Even after the master was left off, a fresh screen comes up with "ON" and with the
        // master and all three effect switches checked.
        EqualizerActivity b = open();
        assertEquals("ON", notificationText());
        for (int id : new int[]{R.id.switchEnable, R.id.bassSwitch, R.id.virtualSwitch, R.id.volSwitch}) assertTrue(checked(b, id));
    }

    @Test
    public void milliHzToStringDropsFractionsAndTinyValues() {
        // The activity is only built and not set up, so this conversion needs no lifecycle or
        // views.
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).get();
        // Integer division drops fractions: 999 mHz is under 1 Hz and gives an empty string,
        // 999999 gives "999Hz", and 1999999 gives "1kHz" rather than "1.9kHz".
        assertEquals("", a.milliHzToString(999));
        assertEquals("999Hz", a.milliHzToString(999999));
        assertEquals("1kHz", a.milliHzToString(1999999));
    }

    @Test
    public void foregroundServiceStartsAndStops() {
        Context app = RuntimeEnvironment.getApplication();
        ForegroundService s = Robolectric.buildService(ForegroundService.class,
                new Intent(app, ForegroundService.class).setAction(START)).create().startCommand(0, 1).get();
        assertFalse(shadowOf(s).isForegroundStopped());
        Notification n = shadowOf(s).getLastForegroundNotification();
        // START puts the service in the foreground with an "ON" notification that opens
        // SplashActivity.
        assertEquals("ON", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // STOP, sent with start id 2, both leaves the foreground and stops the service itself.
        s.onStartCommand(new Intent(app, ForegroundService.class).setAction(STOP), 0, 2);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }
}
