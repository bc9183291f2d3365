/*
 * Stand-in (README: Stand-ins): the image library's disk LRU cache as DigestKeyedCache names it,
 * with only the members called: the entries by key, their removal, the size bounds and the key rule.
 * Nothing that the app's jobs run reaches it.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.FileSystem
import okio.Path

class SizedCache(
    @JvmField val maxSize: Long,
    cleanupDispatcher: CoroutineDispatcher,
    fileSystem: FileSystem,
    directory: Path
) {
    class Entry(val key: String, val size: Long)

    val lruEntries = LinkedHashMap<String, Entry>(0, 0.75f, true)
    var size = 0L
    var mostRecentTrimFailed = false
    private var closed = false

    fun initialize() {}

    fun checkNotClosed() = check(!closed) { "cache is closed" }

    fun removeEntry(entry: Entry): Boolean {
        lruEntries.remove(entry.key)
        size -= entry.size
        return true
    }

    companion object {
        private val LEGAL_KEY_PATTERN = "[a-z0-9_-]{1,120}".toRegex()

        fun validateKey(key: String) =
            require(LEGAL_KEY_PATTERN.matches(key)) { "keys must match regex [a-z0-9_-]{1,120}: \"$key\"" }
    }
}
