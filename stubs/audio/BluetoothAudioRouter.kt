/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioManager

class BluetoothAudioRouter(val context: Context) : BroadcastReceiver() {
    val intentFilter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val devices = ArrayList<Any>()
    var receiverRegistered = false
    var routingActive = false
    var listener: Any? = null
    var deviceCallback: AudioDeviceCallback? = null

    override fun onReceive(context: Context, intent: Intent) {}
}

class DeviceCallback(val router: BluetoothAudioRouter, val kind: Int) : AudioDeviceCallback()
