/*
 * Stand-in (README: Stand-ins): emoji2's flatbuffer table of glyph metadata.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package metadata

import java.nio.ByteBuffer

abstract class MetadataListTable {
    abstract val buffer: ByteBuffer
    abstract val position: Int

    /** The offset of a field from the table's position, 0 when the field is absent. */
    abstract fun fieldOffset(vtableOffset: Int): Int
}
