/*
 * Stand-in (README: Stand-ins): emoji2's glyph index node and glyph metadata entry.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package emoji

import metadata.MetadataListTable

class GlyphNode(size: Int) {
    fun put(metadata: GlyphMetadata, start: Int, end: Int): Unit = throw UnsupportedOperationException()
}

class GlyphMetadata(owner: Any, index: Int) {
    fun table(): MetadataListTable = throw UnsupportedOperationException()
}
