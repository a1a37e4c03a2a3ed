/*
 * Robolectric tests that drive MainActivity's six-page audio test. They cover playing each clip,
 * marking a result, Next and Back, the timed counters on the first two pages, the result page's
 * headline and retest buttons, restart, and pausing the screen. The pages share static state:
 * MainActivity.mp for the player, MainActivity.viewPager, and ResultFragment's five marks. reset
 * puts the player and marks back before each test. The host draws no frames, so every step that
 * moves pages is followed by settle, which advances the looper and runs the pager's scroll step
 * until the move finishes.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rp.audioearbudtest.equalizer.kk.activity.MainActivity;
import com.rp.audioearbudtest.equalizer.kk.fragment.BinauralTest5;
import com.rp.audioearbudtest.equalizer.kk.fragment.GoldenFreqTest4;
import com.rp.audioearbudtest.equalizer.kk.fragment.HighFreqTest1;
import com.rp.audioearbudtest.equalizer.kk.fragment.LowFreqTest2;
import com.rp.audioearbudtest.equalizer.kk.fragment.ResultFragment;
import com.rp.audioearbudtest.equalizer.kk.fragment.StereoTest3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioTestTest {
    /**
     * Fragment class expected at each pager position, in the adapter's order.
     */
    private static final Class<?>[] PAGES = {HighFreqTest1.class, LowFreqTest2.class, StereoTest3.class,
            GoldenFreqTest4.class, BinauralTest5.class, ResultFragment.class};
    /**
     * Header text expected for each page, in the same order.
     */
    private static final String[] TITLES = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Result"};
    /**
     * Raw clip that each test page should load, for pages 0 to 4.
     */
    private static final int[] CLIPS = {R.raw.highfreq, R.raw.bass, R.raw.stereo, R.raw.golder_frequency, R.raw.binaural_new};
    /**
     * Retest button ids on the result page, one per test, in test order.
     */
    private static final int[] RETESTS = {R.id.retest1, R.id.retest2, R.id.retest3, R.id.retest4, R.id.retest5};
    /**
     * Summary line ids on the result page, one per test, in test order.
     */
    private static final int[] LINES = {R.id.tvTest1, R.id.tvTest2, R.id.tvTest3, R.id.tvTest4, R.id.tvTest5};
    /**
     * Main looper shadow. idleFor advances fake time, so the scheduled counter ticks run.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void reset() {
        // Every data source reports a 600-second length with no preparation delay, so clips keep
        // playing through the timed checks.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        MainActivity.mp = new MediaPlayer();
        // -1 means unanswered. The result page shows such a test as failed with its retest button
        // visible.
        setMarks(-1, -1, -1, -1, -1);
    }

    private static void setMarks(int a, int b, int c, int d, int e) {
        ResultFragment.testResult1 = a; ResultFragment.testResult2 = b; ResultFragment.testResult3 = c;
        ResultFragment.testResult4 = d; ResultFragment.testResult5 = e;
    }

    private void open(Intent intent) {
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        act = ctl.get();
        settle();
    }

    /** One second of screen frames: the host draws none, so each frame runs the pager's scroll step itself. */
    private void settle() {
        // 50 steps of 20 ms make one second, enough for a smooth page change to finish and the
        // pager to go idle.
        for (int i = 0; i < 50; i++) { looper.idleFor(Duration.ofMillis(20)); MainActivity.viewPager.computeScroll(); }
    }

    /**
     * Smooth move to a page, then settled.
     */
    private void go(int item) { MainActivity.viewPager.setCurrentItem(item); settle(); }

    private int current() { return MainActivity.viewPager.getCurrentItem(); }

    private String title() { return text(act.findViewById(android.R.id.content), R.id.tv_title); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Finds the live fragment of that page's class among those the activity's fragment manager
     * holds. A page the pager hasn't built fails the test.
     */
    private View page(int i) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) if (PAGES[i].isInstance(f)) return f.requireView();
        throw new AssertionError("page " + i + " not built");
    }

    private void click(View page, int id) { page.findViewById(id).performClick(); }

    private static int icon(View page) {
        // Reads the resource id the play icon's drawable was created from, to tell play and pause
        // apart.
        return shadowOf(((ImageView) page.findViewById(R.id.playsound)).getDrawable()).getCreatedFromResId();
    }

    /** The result page as the user reaches it: from Test 5 (so the page is already built) with Next's jump. */
    private View showResult() { go(0); go(4); go(5); return page(5); }

    /**
     * Full run from the home screen. Each clip is tapped three times, and Next must stop the clip
     * and lock paging until the move settles. OK and Failed marks alternate, so the result counts
     * 3 of 5.
     */
    @Test
    public void homeEntryRunsTheFiveTestsToTheResult() throws Exception {
        Activity home = AppLauncher.launch();
        home.findViewById(R.id.startTest).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        int[] marks = {R.id.testOk, R.id.testFailed, R.id.testOk, R.id.testFailed, R.id.testOk};
        for (int p = 0; p < 5; p++) {
            assertEquals(p, current());
            assertEquals(TITLES[p], title());
            View v = page(p);
            // The taps are play, stop, and play again. After the second play, the first player
            // must be released and a new one must be playing.
            click(v, R.id.playsound);
            MediaPlayer first = MainActivity.mp;
            click(v, R.id.playsound);
            click(v, R.id.playsound);
            assertEquals("a replaced player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
            assertTrue(MainActivity.mp.isPlaying());
            assertEquals(CLIPS[p], shadowOf(MainActivity.mp).getSourceResId());
            assertEquals(R.drawable.ic_pause, icon(v));
            click(v, marks[p]);
            click(v, R.id.nextbutton);
            assertFalse(MainActivity.mp.isPlaying());
            assertEquals(R.drawable.ic_play, icon(v));
            // A touch during the move must be refused and the same touch accepted once idle. The
            // cancel then ends that accepted gesture before the next page.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
            assertFalse("paging locked while settling", MainActivity.viewPager.onTouchEvent(down));
            settle();
            assertTrue("paging free when idle", MainActivity.viewPager.onTouchEvent(down));
            MainActivity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        }
        assertEquals(5, current());
        assertEquals("Result", title());
        View r = page(5);
        // Three OK marks give this headline. Every Failed test, here the odd indexes, keeps its
        // retest button visible.
        assertEquals("Audio output device working average need to change", text(r, R.id.titletext));
        String[] lines = {"High Frequency Test \"Result OK\"", "Low Frequency Test \"Failed\"", "Stereo Test \"Result OK\"",
                "Golden Frequency \"Failed\"", "Binaural Test \"Result OK\""};
        for (int i = 0; i < 5; i++) {
            assertEquals(lines[i], text(r, LINES[i]));
            assertEquals(i % 2 == 1 ? View.VISIBLE : View.GONE, r.findViewById(RETESTS[i]).getVisibility());
        }
    }

    /**
     * For each sum from 0 to 5, the first sum tests are marked OK and the rest Failed. The
     * headline follows the sum, and OK tests hide their retest button. With all marks at -1, the
     * title reads just "Result" and every test shows as failed.
     */
    @Test
    public void resultHeadlineFollowsTheSumAndAnUnansweredTestShowsFailed() {
        open(null);
        String[] heads = {"Need to repair/change your audio output device", "Need to repair your audio output device",
                "Audio output device not working perfectly", "Audio output device working average need to change",
                "Audio output device working ok", "Audio output device working perfectly"};
        for (int sum = 0; sum <= 5; sum++) {
            // Example: sum 2 gives marks 1, 1, 0, 0, 0.
            setMarks(sum > 0 ? 1 : 0, sum > 1 ? 1 : 0, sum > 2 ? 1 : 0, sum > 3 ? 1 : 0, sum > 4 ? 1 : 0);
            View r = showResult();
            assertEquals(heads[sum], text(r, R.id.titletext));
            for (int i = 0; i < 5; i++) {
                assertEquals(i < sum, text(r, LINES[i]).endsWith("\"Result OK\""));
                assertEquals(i < sum ? View.GONE : View.VISIBLE, r.findViewById(RETESTS[i]).getVisibility());
            }
        }
        setMarks(-1, -1, -1, -1, -1);
        View r = showResult();
        assertEquals("Result", text(r, R.id.titletext));
        for (int i = 0; i < 5; i++) {
            assertTrue(text(r, LINES[i]).endsWith("\"Failed\""));
            assertEquals(View.VISIBLE, r.findViewById(RETESTS[i]).getVisibility());
        }
    }

    /**
     * On every test page, Next without a mark shows a toast and stays, with different wording on
     * page 0. Back stops the playing clip and moves one page back. After a Failed mark, Next moves
     * on.
     */
    @Test
    public void nextNeedsAMarkAndBackGoesOnePageBackStoppingTheClip() {
        open(null);
        for (int p = 0; p < 5; p++) {
            View v = page(p);
            ShadowToast.reset();
            click(v, R.id.nextbutton);
            settle();
            assertEquals(p == 0 ? "Please select at least one above option" : "Please select at least one option",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(p, current());
            if (p > 0) {
                click(v, R.id.playsound);
                click(v, R.id.backbutton);
                assertFalse(MainActivity.mp.isPlaying());
                settle();
                assertEquals(p - 1, current());
                assertEquals(TITLES[p - 1], title());
                // Returns to page p before marking it.
                go(p);
            }
            click(v, R.id.testFailed);
            click(v, R.id.nextbutton);
            settle();
            assertEquals(p + 1, current());
        }
    }

    /**
     * The high-frequency label steps from 10 to 20 kHz every 4 s. The low-frequency label steps
     * from 100 down to 20 Hz in 5 Hz steps. After the last step, or after a tap that stops
     * playback, the label returns to Play and stays there.
     */
    @Test
    public void countersStepEveryFourSecondsToTheirEndsAndASecondTapStops() {
        open(null);
        View hi = page(0);
        click(hi, R.id.playsound);
        // Four seconds after play starts, the label has moved one step, from 10 to 11 kHz.
        looper.idleFor(Duration.ofSeconds(4));
        assertEquals("11 kHz", text(hi, R.id.notes));
        click(hi, R.id.playsound);
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.ic_play, icon(hi));
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals("Play", text(hi, R.id.notes));
        click(hi, R.id.playsound);
        // Eleven readings from 10 to 20 kHz span 44 s. After that, the label reads Play.
        for (int k = 10; k <= 20; k++) {
            assertEquals(k + " kHz", text(hi, R.id.notes));
            looper.idleFor(Duration.ofSeconds(4));
        }
        assertEquals("Play", text(hi, R.id.notes));
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals("Play", text(hi, R.id.notes));
        click(hi, R.id.playsound);
        go(1);
        View lo = page(1);
        click(lo, R.id.playsound);
        assertEquals(R.raw.bass, shadowOf(MainActivity.mp).getSourceResId());
        // Seventeen readings, 4 s apart, from 100 down to 20 Hz.
        for (int k = 100; k >= 20; k -= 5) {
            assertEquals(k + " Hz", text(lo, R.id.notes));
            looper.idleFor(Duration.ofSeconds(4));
        }
        assertEquals("Play", text(lo, R.id.notes));
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals("Play", text(lo, R.id.notes));
    }

    /**
     * Each retest from an all-failed result jumps to its own test. Marking it OK and pressing Next
     * through the remaining pages gives a sum of 1, so that line reads OK and its retest button
     * hides. Restart goes back to page 0 and resets every mark to -1, so Next is then refused.
     */
    @Test
    public void retestJumpsToItsTestAndRestartClearsTheAnswers() {
        open(null);
        for (int k = 0; k < 5; k++) {
            setMarks(0, 0, 0, 0, 0);
            click(showResult(), RETESTS[k]);
            settle();
            assertEquals(k, current());
            assertEquals(TITLES[k], title());
            click(page(k), R.id.testOk);
            // Next runs from page k through page 4. Page 4's Next lands on the result page.
            for (int p = k; p < 5; p++) { click(page(p), R.id.nextbutton); settle(); }
            View r = page(5);
            assertEquals("retest " + k, "Need to repair your audio output device", text(r, R.id.titletext));
            assertTrue(text(r, LINES[k]).endsWith("\"Result OK\""));
            assertEquals(View.GONE, r.findViewById(RETESTS[k]).getVisibility());
        }
        setMarks(1, 0, 1, 0, 1);
        click(showResult(), R.id.tvRestart);
        settle();
        assertEquals(0, current());
        assertEquals("Test 1", title());
        for (int m : new int[]{ResultFragment.testResult1, ResultFragment.testResult2, ResultFragment.testResult3,
                ResultFragment.testResult4, ResultFragment.testResult5}) assertEquals(-1, m);
        click(page(0), R.id.nextbutton);
        settle();
        assertEquals(0, current());
    }

    /**
     * Pausing MainActivity must stop the clip, reset the icon and end the counter. Eight seconds
     * later, the counter's label must read Play.
     */
    @Test
    public void pausingTheScreenStopsClipAndCounter() {
        open(null);
        View hi = page(0);
        click(hi, R.id.playsound);
        looper.idleFor(Duration.ofSeconds(4));
        ctl.pause();
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.ic_play, icon(hi));
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals("Play", text(hi, R.id.notes));
    }
}
