package zz_stubsb;

import static org.junit.Assert.*;

import android.media.audiofx.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubsbTmpTest {
    @Test
    public void engine() {
        Equalizer eq = new Equalizer(100, 0);
        assertTrue(eq.hasControl());
        assertEquals(5, eq.getNumberOfBands());
        assertArrayEquals(new short[]{-1500, 1500}, eq.getBandLevelRange());
        assertEquals(60000, eq.getCenterFreq((short) 0));
        assertEquals(230000, eq.getCenterFreq((short) 1));
        assertEquals(14000000, eq.getCenterFreq((short) 4));
        assertEquals(10, eq.getNumberOfPresets());
        assertEquals("Normal", eq.getPresetName((short) 0));
        assertEquals("Heavy Metal", eq.getPresetName((short) 5));
        assertEquals("Rock", eq.getPresetName((short) 9));
        assertEquals(0, eq.getBandLevel((short) 2));
        eq.setBandLevel((short) 2, (short) -700);
        assertEquals(-700, eq.getBandLevel((short) 2));
        eq.usePreset((short) 5);
        assertEquals(900, eq.getBandLevel((short) 2));
        assertEquals(400, eq.getBandLevel((short) 0));
        assertEquals(5, eq.getCurrentPreset());
        try { eq.usePreset((short) 10); fail(); } catch (IllegalArgumentException expected) { }
        assertFalse(eq.getEnabled());
        eq.setEnabled(true);
        assertTrue(eq.getEnabled());
        BassBoost bb = new BassBoost(100, 0);
        assertTrue(bb.hasControl());
        assertEquals(0, bb.getRoundedStrength());
        bb.setStrength((short) 650);
        assertEquals(650, bb.getRoundedStrength());
        Virtualizer v = new Virtualizer(100, 0);
        assertEquals(0, v.getRoundedStrength());
        v.setStrength((short) 300);
        assertEquals(300, v.getRoundedStrength());
        LoudnessEnhancer le = new LoudnessEnhancer(0);
        assertTrue(le.hasControl());
        assertEquals(0f, le.getTargetGain(), 0f);
        le.setTargetGain(1500);
        assertEquals(1500f, le.getTargetGain(), 0f);
        le.setEnabled(true);
        assertTrue(le.getEnabled());
        Equalizer eq2 = new Equalizer(100, 0);
        assertEquals(0, eq2.getBandLevel((short) 2));
    }
}
