/*
 * Stand-in (README: Stand-ins): androidx core's wrapper of a platform ContentInfo (API 31).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package contentinfo

import android.view.ContentInfo

class PlatformContentInfo(val info: ContentInfo)
