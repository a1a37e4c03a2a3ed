// Stand-in for a phone's equalizer under Robolectric: 5 bands (a test may set more), -1500..1500 mB, ten presets.
package com.rp.audioearbudtest.equalizer.kk.shadows;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(value = Equalizer.class, isInAndroidSdk = false)
public class ShadowPhoneEqualizer extends ShadowPhoneAudioEffect {

    public static final int[] FIVE_BANDS = {60000, 230000, 910000, 3600000, 14000000};
    public static int[] centerMilliHertz = FIVE_BANDS;
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        parameter.order(ByteOrder.nativeOrder());
        int index = parameter.limit() > 4 ? parameter.getInt(4) : 0;
        ByteBuffer v = buffer(32);
        switch (parameter.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS: v.putShort((short) centerMilliHertz.length); break;
            case Equalizer.PARAM_LEVEL_RANGE: v.putShort((short) -1500).putShort((short) 1500); break;
            case Equalizer.PARAM_CENTER_FREQ: v.putInt(centerMilliHertz[index]); break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS: v.putShort((short) PRESETS.length); break;
            case Equalizer.PARAM_GET_PRESET_NAME: v.put(PRESETS[index].getBytes(StandardCharsets.US_ASCII)).put((byte) 0); break;
            // Other queries, such as a band's frequency range or the band that holds a given
            // frequency, fall through to the base and read as zeros, whereas a device reports real
            // values.
            default: return super.getDefaultParameter(parameter);
        }
        v.flip();
        return Optional.of(v);
    }

    /** Choosing a preset sets the first five band levels from its table. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            if (preset < 0 || preset >= PRESETS.length) return AudioEffect.ERROR_BAD_VALUE;
            for (int band = 0; band < PRESET_LEVELS[preset].length; band++) {
                super.native_setParameter(8, buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
                        2, buffer(2).putShort(PRESET_LEVELS[preset][band]).array());
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
