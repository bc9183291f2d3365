/*
 * Stand-in (README: Stand-ins): the emoji library's reader of the glyph metadata list, a flatbuffer whose root table starts at the offset stored at the buffer's position. Nothing that the app's jobs run reaches it.
 */
package app.parsing

import java.nio.ByteBuffer
import java.nio.ByteOrder
import metadata.MetadataListTable

object MetadataReader {
    fun read(data: ByteBuffer): MetadataListTable = object : MetadataListTable() {
        override val buffer: ByteBuffer = data.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        override val position = buffer.getInt(buffer.position()) + buffer.position()

        override fun fieldOffset(vtableOffset: Int): Int {
            val vtable = position - buffer.getInt(position)
            return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
        }
    }
}
