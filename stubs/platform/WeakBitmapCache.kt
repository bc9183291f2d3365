/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package platform

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface WeakBitmapCache {
    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int)
}
