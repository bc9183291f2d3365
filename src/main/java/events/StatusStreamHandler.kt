/*
 * Holds the sink of a status event stream; ViewFlagRunnable pushes a flag to it when a Flutter
 * listener is attached.
 */
package events

import io.flutter.plugin.common.EventChannel

class StatusStreamHandler {
    @JvmField var eventSink: EventChannel.EventSink? = null
}
