package app.messaging

import android.util.Log

object ChannelErrors {
    /** A failure as a message-channel reply carries it: its class name, text and cause with the stack trace. */
    fun wrapError(exception: Throwable): List<Any?> =
        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
}
