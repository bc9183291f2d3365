/*
 * Stand-in (README: Stand-ins): the WMS client library's parser of a server notice.
 */
package parsing

import java.util.Hashtable

object MessageParser {
    @JvmStatic fun parse(message: Hashtable<*, *>): Hashtable<*, *> = Hashtable(message)
}
