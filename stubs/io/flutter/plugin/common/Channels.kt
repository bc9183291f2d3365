/*
 * Stand-in for the Flutter engine's platform channels (README: Stand-ins). The messenger keeps the
 * handler each channel registered and plays the Dart side: it sends a method call to a channel and
 * returns what the handler answered, and it listens on an event channel. Arguments travel as the
 * standard codec decodes them: maps, lists, strings, numbers, booleans and null.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    val methodHandlers = LinkedHashMap<String, MethodChannel.MethodCallHandler>()
    val streamHandlers = LinkedHashMap<String, EventChannel.StreamHandler>()

    /** A handler's answer: kind stays null until it answers, then is success, error or notImplemented. */
    class Reply : MethodChannel.Result {
        @Volatile var kind: String? = null
        var value: Any? = null
        var code: String? = null
        var message: String? = null

        override fun success(result: Any?) { value = result; kind = "success" }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            code = errorCode; message = errorMessage; value = errorDetails; kind = "error"
        }

        override fun notImplemented() { kind = "notImplemented" }

        override fun toString() = when (kind) {
            "success" -> "success $value"
            "error" -> "error $code $message $value"
            else -> kind ?: "pending"
        }
    }

    /** The Dart side's invokeMethod; a channel with no handler answers not implemented, as Flutter does. */
    fun invokeMethod(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        val handler = methodHandlers[channel] ?: return reply.also { it.notImplemented() }
        handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }

    /** The Dart side's listen on an event channel: the handler's events reach [events]. */
    fun listen(channel: String, arguments: Any?, events: EventChannel.EventSink) {
        streamHandlers[channel]?.onListen(arguments, events)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The argument under [key]; arguments are a map or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.methodHandlers.remove(name) else messenger.methodHandlers[name] = handler
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) {
        if (handler == null) messenger.streamHandlers.remove(name) else messenger.streamHandlers[name] = handler
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    fun interface EventSink {
        fun success(event: Any?)

        /** An error event; the Dart side here takes it as an event of its own: a map of code, message and details. */
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            success(mapOf("error" to errorCode, "message" to errorMessage, "details" to errorDetails))
    }
}

/** Only its reply interface is used (an answer to a message on a message channel). */
abstract class BasicMessageChannel<T> {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }
}
