/*
 * Tests the headphone check screen: which ear plays, the cable and microphone state read from plug
 * broadcasts, the remote-key images and the lifecycle. Playback is observed through Robolectric's
 * SoundPool shadow, reading the activity's private soundPool field and listing the plays of the
 * musico clip. Plug state is driven by real broadcasts on the application, followed by draining
 * the main looper so the screen's receiver runs before its text views are read.
 */
package com.rp.audioearbudtest.equalizer.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rp.audioearbudtest.equalizer.kk.activity.HeadPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadPhoneTest {

    private static int bg(Activity a, int id) {
        // Returns the drawable resource id the view's background was created from; it is used to
        // tell the selected button from the others.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static List<Playback> played(Activity a) {
        SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
        // Lists every recorded play of the musico clip; each entry keeps its sound id and its left
        // and right volumes.
        return shadowOf(pool).getResourcePlaybacks(R.raw.musico);
    }

    /**
     * Checks only the newest play: the volume pair (1 or 0 per side) must match the button, each
     * ear indicator must be visible exactly when its side plays at 1, and only the pressed button
     * may have the selected background, which for "both" is bg_blue1.
     */
    private static void check(Activity a, int button, float left, float right) {
        a.findViewById(button).performClick();
        List<Playback> p = played(a);
        Playback last = p.get(p.size() - 1);
        assertEquals(left, last.leftVolume, 0);
        assertEquals(right, last.rightVolume, 0);
        assertEquals(left == 1, a.findViewById(R.id.ivLeftInd).getVisibility() == View.VISIBLE);
        assertEquals(right == 1, a.findViewById(R.id.ivRightInd).getVisibility() == View.VISIBLE);
        assertEquals(button == R.id.tvLeft ? R.drawable.bg_blue : R.drawable.bg_gray, bg(a, R.id.tvLeft));
        assertEquals(button == R.id.tvRight ? R.drawable.bg_blue : R.drawable.bg_gray, bg(a, R.id.tvRight));
        assertEquals(button == R.id.tvBoth ? R.drawable.bg_blue1 : R.drawable.bg_gray, bg(a, R.id.tvBoth));
    }

    /**
     * A null argument leaves that extra out of the broadcast, so the screen has to handle a
     * missing state or microphone value.
     */
    private static void plug(Integer state, Integer mic) {
        Intent i = new Intent(AudioManager.ACTION_HEADSET_PLUG);
        if (state != null) i.putExtra("state", state);
        if (mic != null) i.putExtra("microphone", mic);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntryPlaysLeftRightAndBoth() throws Exception {
        Activity home = AppLauncher.launch();
        home.findViewById(R.id.headphoneTest).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HeadPhoneActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(HeadPhoneActivity.class, intent).setup().get();
        // Reports the clip as loaded successfully, as the device's load-complete callback would.
        shadowOf((SoundPool) ReflectionHelpers.getField(a, "soundPool")).notifyResourceLoaded(R.raw.musico, true);
        check(a, R.id.tvLeft, 1, 0);
        check(a, R.id.tvRight, 0, 1);
        check(a, R.id.tvBoth, 1, 1);
        // Three clicks give exactly three plays, one per button.
        assertEquals(3, played(a).size());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void plugBroadcastFillsCableAndMicrophone() {
        Activity a = Robolectric.buildActivity(HeadPhoneActivity.class).setup().get();
        String yes = a.getString(R.string.yes), no = a.getString(R.string.no), cd = a.getString(R.string.cannot_determine);
        // Each row holds the state extra, the microphone extra, the expected cable text and the
        // expected microphone text. When unplugged, the microphone line asks for the cable instead
        // of showing the mic value, and a missing state makes both lines "cannot determine".
        Object[][] cases = {{0, 1, no, a.getString(R.string.insert_cable)}, {1, 1, yes, yes}, {1, 0, yes, no},
                {1, null, yes, cd}, {null, 1, cd, cd}};
        for (Object[] c : cases) {
            plug((Integer) c[0], (Integer) c[1]);
            assertEquals(c[2], text(a, R.id.tvCableState));
            assertEquals(c[3], text(a, R.id.tvMicState));
        }
    }

    @Test
    public void remoteKeysShowPressedImageAndBackCloses() {
        Activity a = Robolectric.buildActivity(HeadPhoneActivity.class).setup().get();
        ImageView iv = a.findViewById(R.id.pultIV);
        // Each row maps a remote key code to the image shown while that key is held.
        int[][] keys = {{KeyEvent.KEYCODE_VOLUME_UP, R.drawable.headset_remote_hor_plus},
                {KeyEvent.KEYCODE_VOLUME_DOWN, R.drawable.headset_remote_hor_minus},
                {KeyEvent.KEYCODE_HEADSETHOOK, R.drawable.headset_remote_hor_hook}};
        for (int[] k : keys) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k[0]));
            assertEquals(k[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
            // Releasing any of these keys puts back the idle remote image.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k[0]));
            assertEquals(R.drawable.headset_remote_hor, shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
        // A back key down alone, with no up, is enough to finish the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseResumeReloadsClipAndReceiverFollowsVisibility() {
        ActivityController<HeadPhoneActivity> c = Robolectric.buildActivity(HeadPhoneActivity.class).setup();
        Activity a = c.get();
        a.findViewById(R.id.tvBoth).performClick();
        int first = played(a).get(0).soundId;
        // While the screen is paused and stopped, a plug broadcast leaves the cable text at its
        // initial "cannot determine".
        c.pause().stop();
        plug(1, 1);
        assertEquals(a.getString(R.string.cannot_determine), text(a, R.id.tvCableState));
        c.restart().resume();
        a.findViewById(R.id.tvBoth).performClick();
        // After restart and resume, the next play uses a different sound id than the first one, so
        // the clip was loaded again.
        assertNotEquals(first, played(a).get(1).soundId);
        plug(1, 1);
        // The same broadcast now updates the text, as the receiver listens again once the screen
        // is back in the foreground.
        assertEquals(a.getString(R.string.yes), text(a, R.id.tvCableState));
    }
}
