/*
 * Adapts two callers to one function type. AudioRecorder passes the type 0 instance to
 * AudioFocusManager as its focus-change handler, and type 1 completes a message channel reply from
 * a kotlin.Result. Every branch returns Unit.
 */
package recorder.plugin

import app.messaging.ChannelErrors
import io.flutter.plugin.common.BasicMessageChannel
import recorder.config.FocusType

/**
 * type selects the action: 0 handles audio focus changes, 1 answers a message channel, and any
 * other type does nothing.
 */
class ActionCallback(val target: Any, val type: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> {
                val recorder = target as AudioRecorder
                val interruption = p1 as FocusType

                // Only PAUSE_RESUME acts. It resumes a session only when that session's thread
                // exists and it is paused, so NONE and PAUSE do nothing here.
                if (interruption == FocusType.PAUSE_RESUME) {
                    val session = recorder.currentSession
                    if (session != null && session.recordThread != null) {
                        if (session.paused.get()) {
                            session.resume()
                        }
                    }
                }
                Unit
            }

            1 -> {
                val reply = target as BasicMessageChannel.Reply<Any?>
                val result = p1 as kotlin.Result<*>
                val failure = result.exceptionOrNull()
                // A failure is sent as a wrapped error. On success a one-element list holding null
                // is sent, and the result's value is not used.
                if (failure != null) {
                    reply.reply(ChannelErrors.wrapError(failure))
                } else {
                    reply.reply(listOf<Any?>(null))
                }
                Unit
            }

            else -> Unit
        }
    }
}
