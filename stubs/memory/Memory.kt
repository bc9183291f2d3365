/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package memory

import android.graphics.Bitmap
import coil.memory.MemoryCache
import lru.BoundedCache

interface StrongCache {
    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>)
    fun get(key: MemoryCache.Key): MemoryCache.Value?
    fun remove(key: MemoryCache.Key): Boolean
    fun clearMemory()
    fun trimMemory(level: Int)
}

class CachedBitmap(val bitmap: Bitmap, val extras: Map<String, Any>, val size: Int)

class BitmapLruCache(maxSize: Int, val owner: Any) : BoundedCache(maxSize) {
    private val entries = LinkedHashMap<MemoryCache.Key, CachedBitmap>(0, 0.75f, true)

    fun put(key: MemoryCache.Key, value: CachedBitmap): Any? = synchronized(lock) {
        val previous = entries.put(key, value)
        size += value.size - (previous?.size ?: 0)
        previous
    }.also { trimToSize(maxSize) }

    fun get(key: MemoryCache.Key): Any? = synchronized(lock) { entries[key] }

    fun remove(key: MemoryCache.Key): Any? = synchronized(lock) { entries.remove(key)?.also { size -= it.size } }

    /**
     * trimToSize only drops the eldest entries; it calls no entryRemoved hook and never throws on
     * an inconsistent size, unlike Android's LruCache.
     */
    override fun trimToSize(maxSize: Int) = synchronized(lock) {
        val iterator = entries.values.iterator()
        while (size > maxSize && iterator.hasNext()) {
            size -= iterator.next().size
            iterator.remove()
        }
    }
}
