package app.audio;

import android.media.AudioManager;

import kotlin.collections.SetsKt;

import recorder.config.FocusType;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusManager owner;
    public final FocusType target;

    public AudioFocusListener(AudioFocusManager owner, FocusType target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Any loss, including the duck-able one, goes to the loss listener and returns. Only
     * AUDIOFOCUS_GAIN reports a gain with the target. Other values are ignored.
     */
    @Override  // android.media.AudioManager$OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        boolean lost = SetsKt.setOf(new Integer[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}).contains(focusChange);
        AudioFocusManager owner = this.owner;
        if(lost) {
            owner.focusLossListener.invoke();
            return;
        }
        if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            owner.focusGainListener.invoke(this.target);
        }
    }
}
