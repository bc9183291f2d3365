package logging

/** Where the remote logger's lines go: a sink that is active and ready or not, and takes and flushes lines. */
interface LogSink {
    val isActive: Boolean
    val isReady: Boolean
    val delay: Long

    fun setActive(status: Boolean)

    suspend fun sendAsync(logString: String)

    suspend fun flushAsync()
}
