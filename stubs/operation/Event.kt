/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package operation

import state.EventState

interface EventHandler {
    companion object {
        val INITIAL_STATE = EventState()
    }
}

class Event : EventState()

class FailedEvent(val error: Throwable) : EventState()
