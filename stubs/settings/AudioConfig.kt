/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package settings

import android.media.AudioDeviceInfo

class AudioConfig(val routeAudio: Boolean, val preferredDevice: AudioDeviceInfo?)
