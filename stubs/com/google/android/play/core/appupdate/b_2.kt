/*
 * Stand-in (README: Stand-ins): the in-app update library's update manager, named by PreviewTask.
 * Declared under the obfuscated name the code uses; nothing that the app's jobs run reaches it.
 */
package com.google.android.play.core.appupdate

interface b_2
