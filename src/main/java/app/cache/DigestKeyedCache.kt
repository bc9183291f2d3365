/*
 * Wraps a SizedCache and removes entries from it, either all at once or by a string key that is
 * hashed to hex SHA-256. Each operation holds the cache's monitor while it initializes the cache
 * and edits its LRU entries.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DigestKeyedCache(
    maxSize: Long,
    cleanupDispatcher: CoroutineDispatcher,
    val fileSystem: FileSystem,
    directory: Path
) {
    val cache = SizedCache(maxSize, cleanupDispatcher, fileSystem, directory)

    fun clearAll() {
        synchronized(cache) {
            cache.initialize()
            // Loops over an array copy of the values instead of the live map, so removals cannot
            // disturb the loop.
            for (entry in cache.lruEntries.values.toTypedArray()) {
                cache.removeEntry(entry)
            }
            cache.mostRecentTrimFailed = false
        }
    }

    fun removeKey(key: String): Boolean {
        // Entries are stored under the hex SHA-256 digest of the key
        val hashedKey = key.encodeUtf8().sha256().hex()
        synchronized(cache) {
            cache.checkNotClosed()
            SizedCache.validateKey(hashedKey)
            cache.initialize()
            val entry = cache.lruEntries[hashedKey] ?: return false
            cache.removeEntry(entry)
            if (cache.size <= cache.maxSize) {
                cache.mostRecentTrimFailed = false
            }
            return true
        }
    }
}
