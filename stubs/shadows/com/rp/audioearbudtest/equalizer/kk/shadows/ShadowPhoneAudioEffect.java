// Stand-in for a phone's audio-effect engine under Robolectric: every effect has control and reads 0 until set.
package com.rp.audioearbudtest.equalizer.kk.shadows;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(value = AudioEffect.class, isInAndroidSdk = false)
public class ShadowPhoneAudioEffect extends ShadowAudioEffect {

    private int valueSize;

    @Implementation
    protected boolean native_hasControl() {
        return true;
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        valueSize = vsize;
        return super.native_getParameter(psize, param, vsize, value);
    }

    /** A value never set reads as zeros of the size asked for. */
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return Optional.of(ByteBuffer.allocate(valueSize));
    }
}
