/*
 * Holds up to three platform audio capture effects and releases whichever ones are set when
 * closed; any field may stay null.
 */
package app.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

public final class AudioEffects implements AutoCloseable {
    public AutomaticGainControl agc;
    public AcousticEchoCanceler echoCanceler;
    public NoiseSuppressor noiseSuppressor;

    @Override
    public final void close() {
        // Each field is read into a local once, so the null check and the release act on the same
        // object.
        AutomaticGainControl agc = this.agc;
        if (agc != null) {
            agc.release();
        }
        AcousticEchoCanceler acousticEchoCanceler = this.echoCanceler;
        if (acousticEchoCanceler != null) {
            acousticEchoCanceler.release();
        }
        NoiseSuppressor noiseSuppressor = this.noiseSuppressor;
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
    }
}
