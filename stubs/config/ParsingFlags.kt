/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package config

import java.util.concurrent.atomic.AtomicBoolean

object ParsingFlags {
    val validateOnParsing = Flag()

    class Flag {
        val state: Any = AtomicBoolean(false)
    }
}
