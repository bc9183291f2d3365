/*
 * Stand-in (README: Stand-ins): the build's outline of the API 26 audio-focus calls that
 * AudioFocusManager makes, with the framework calls it stands for; prepare's own step is not
 * known, so the builder passes through it unchanged.
 */
package platformapi

import android.media.AudioFocusRequest
import android.media.AudioManager

object AudioFocusApi {
    fun newRequestBuilder() = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

    fun prepare(builder: AudioFocusRequest.Builder) = builder

    fun requestFocus(audioManager: AudioManager, request: AudioFocusRequest) = audioManager.requestAudioFocus(request)

    fun abandonFocus(audioManager: AudioManager, request: AudioFocusRequest) = audioManager.abandonAudioFocusRequest(request)
}
