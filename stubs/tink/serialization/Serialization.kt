/*
 * Stand-in (README: Stand-ins): the crypto library's serialization registrations for a key type
 * (parameters/key serializers and parsers, each holding its function) and the byte helpers
 * tink/prefix calls. Nothing that the app's jobs run reaches them.
 */
package tink.serialization

import com.google.crypto.tink.util.Bytes
import tink.internal.IndexedFunction

class ParametersSerializer(val parametersClass: Class<*>, val function: IndexedFunction)
class ParametersParser(val typeUrl: Bytes, val function: IndexedFunction)
class KeySerializer(val keyClass: Class<*>, val function: IndexedFunction)
class KeyParser(val typeUrl: Bytes, val function: IndexedFunction)

object SerializationUtil {
    @JvmStatic fun isPrefix(prefix: ByteArray, array: ByteArray): Boolean =
        array.size >= prefix.size && prefix.indices.all { prefix[it] == array[it] }
}
