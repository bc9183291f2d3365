/*
 * Combines several roles that share four untyped slots, first through fourth, whose meaning
 * depends on the constructor and methods in use. One constructor fills them with empty containers;
 * another builds a codepoint index from a metadata list; the setters and build() assemble GCM
 * parameters; encrypt and decrypt run AES-GCM with a cipher, random source and key held in the
 * slots; the query methods read the device-info table; and the callback methods finish or fail a
 * storage-cipher migration. Each read is an unchecked cast, so the slots a role reads must be
 * filled with the right types before that role is used.
 */
package app.deviceinfo

import android.content.Context
import android.graphics.Typeface
import android.os.CancellationSignal
import android.util.SparseArray
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.handlers.EntityHandler
import app.pushsync.InsertionAdapter
import app.util.CoroutineUtils
import emoji.GlyphMetadata
import emoji.GlyphNode
import gcm.GcmParameters
import gcm.GcmVariant
import keystore.ByteCipher
import metadata.MetadataListTable
import migration.AuthCallback
import migration.MigrationRequest
import migration.SecureStore
import outcome.OutcomeChecks
import support.Checks
import support.PreferenceMigration
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.SecureRandom
import java.util.concurrent.Callable
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedKeyStore : AuthCallback, ByteCipher {

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    /**
     * Starts every slot as an empty container, with no cipher, key or query state.
     */
    constructor() {
        first = ArrayMap<Any, Any>(0)
        second = SparseArray<Any>()
        third = ArraySet<Any>()
        fourth = ArrayMap<Any, Any>(0)
    }

    // Builds the codepoint index from the metadata list.
    constructor(typeface: Typeface, metadataList: MetadataListTable) {
        // Keeps the typeface in fourth and the metadata list in first; third becomes the root node
        // that each entry is added to below.
        fourth = typeface
        first = metadataList
        third = GlyphNode(1024)
        // A present field stores a relative offset: table position plus offset locates a pointer,
        // that pointer plus its own position gives the vector start, and the int there is the
        // element count. An absent field (offset 0) counts as zero entries.
        val listOffset = metadataList.fieldOffset(6)
        val listLength = if (listOffset != 0) {
            val vectorPosition = listOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorPosition) + vectorPosition
            metadataList.buffer.getInt(vectorStart)
        } else {
            0
        }
        // Two chars per entry, because Character.toChars writes one or two UTF-16 units; entry 3
        // always starts at index 6, so supplementary codepoints fit and BMP ones leave the second
        // char unused.
        second = CharArray(listLength * 2)
        // Reads the same field as above, so the loop covers exactly the entries the array was
        // sized for.
        val entryOffset = metadataList.fieldOffset(6)
        val entryCount = if (entryOffset != 0) {
            val vectorPosition = entryOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorPosition) + vectorPosition
            metadataList.buffer.getInt(vectorStart)
        } else {
            0
        }
        for (index in 0 until entryCount) {
            val metadata = GlyphMetadata(this, index)
            val idTable = metadata.table()
            val idOffset = idTable.fieldOffset(4)
            // An entry with no id field writes codepoint 0 into its slot.
            Character.toChars(
                if (idOffset != 0) idTable.buffer.getInt(idOffset + idTable.position) else 0,
                second as CharArray,
                index * 2
            )
            val lengthTable = metadata.table()
            val lengthOffset = lengthTable.fieldOffset(16)
            val codepointLength = if (lengthOffset != 0) {
                val vectorPosition = lengthOffset + lengthTable.position
                val vectorStart = lengthTable.buffer.getInt(vectorPosition) + vectorPosition
                lengthTable.buffer.getInt(vectorStart)
            } else {
                0
            }
            // Entries whose codepoint sequence is missing or empty are rejected by this check
            // rather than indexed.
            Checks.check("invalid metadata codepoint length", codepointLength > 0)
            val rootNode = third as GlyphNode
            val endTable = metadata.table()
            val endOffset = endTable.fieldOffset(16)
            val codepointCount = if (endOffset != 0) {
                val vectorPosition = endOffset + endTable.position
                val vectorStart = endTable.buffer.getInt(vectorPosition) + vectorPosition
                endTable.buffer.getInt(vectorStart)
            } else {
                0
            }
            // Indexes the entry over its codepoints from position 0 to the last; a two-codepoint
            // sequence gives the range 0..1.
            rootNode.put(metadata, 0, codepointCount - 1)
        }
    }

    /**
     * Leaves every slot null, so build() throws until the sizes and variant are supplied; kind is
     * not stored.
     */
    constructor(kind: Int)

    /** The device DAO (ZennonixDB.getDeviceDao()): the database in first, its insert adapter in second. */
    constructor(database: RoomDatabase) {
        first = database
        second = InsertionAdapter<ZennonixDeviceInfo>(database, 14)
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(size: Int) {
        // Only 16, 24 and 32 pass, the AES-128, -192 and -256 key lengths in bytes; any other size
        // throws before the slot changes.
        if (size != 16 && size != 24 && size != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                    size
                )
            )
        }
        first = size
    }

    fun useDefaultIvSize() {
        second = 12
    }

    override fun clearKey(context: Context) {
        // Remove from shared preferences
        val prefs = context.getSharedPreferences(first as String, Context.MODE_PRIVATE)
        prefs.edit().remove("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK").apply()
    }

    fun useDefaultTagSize() {
        third = 16
    }

    @Throws(GeneralSecurityException::class)
    fun build(): GcmParameters {
        // The first unset value, checked in the order key size, variant, IV size, tag size, is
        // named in the exception; fourth has no setter in this class and must be assigned
        // directly.
        val keySize = first as Int? ?: throw GeneralSecurityException("Key size is not set")
        val variant = fourth as GcmVariant? ?: throw GeneralSecurityException("Variant is not set")
        val ivSize = second as Int? ?: throw GeneralSecurityException("IV size is not set")
        val tagSize = third as Int? ?: throw GeneralSecurityException("Tag size is not set")
        return GcmParameters(keySize, ivSize, tagSize, variant)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Output is the IV followed by the ciphertext with the GCM tag that doFinal appends, so a
     * 5-byte plaintext yields 12 + 5 + 16 = 33 bytes. A fresh random IV per call matters because
     * repeating an IV under one key breaks GCM's secrecy and integrity.
     */
    override fun encrypt(plaintext: ByteArray): ByteArray {
        val iv = ByteArray(12)
        (third as SecureRandom).nextBytes(iv)

        val parameterSpec = GCMParameterSpec(128, iv)
        val cipher = second as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, fourth as SecretKeySpec, parameterSpec)
        val ciphertext = cipher.doFinal(plaintext)

        val result = ByteArray(iv.size + ciphertext.size)
        System.arraycopy(iv, 0, result, 0, iv.size)
        System.arraycopy(ciphertext, 0, result, iv.size, ciphertext.size)
        return result
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Expects exactly the layout encrypt produces; doFinal checks the tag and throws a
     * BadPaddingException subtype if the data or IV was altered or the key differs.
     */
    override fun decrypt(encrypted: ByteArray): ByteArray {
        // Extract IV (first 12 bytes)
        val iv = ByteArray(12)
        System.arraycopy(encrypted, 0, iv, 0, 12)

        // Extract ciphertext (remaining bytes)
        val ciphertextLength = encrypted.size - 12
        val ciphertext = ByteArray(ciphertextLength)
        System.arraycopy(encrypted, 12, ciphertext, 0, ciphertextLength)

        // Decrypt
        val parameterSpec = GCMParameterSpec(128, iv)
        val cipher = second as Cipher
        cipher.init(Cipher.DECRYPT_MODE, fourth as SecretKeySpec, parameterSpec)
        return cipher.doFinal(ciphertext)
    }

    /**
     * Returns at most one row, the one with the highest rowId.
     */
    suspend fun getLatestDeviceInfo(): Any? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixDeviceInfo ORDER BY rowId DESC LIMIT 1", 0)
        val signal = CancellationSignal()
        return CoroutineUtils.execute(first as RoomDatabase, signal, DeviceInfoQueryCallable(this, query, 1))
    }

    /** Stores a device row; returns its rowId. */
    @Suppress("UNCHECKED_CAST")
    suspend fun insertDeviceInfo(info: ZennonixDeviceInfo): Long = CoroutineUtils.execute(first as RoomDatabase,
        Callable { (second as InsertionAdapter<ZennonixDeviceInfo>).insertAndReturnId(info) })

    /** Saves a device row's values (found by its rowId). */
    suspend fun updateDeviceInfo(info: ZennonixDeviceInfo) {
        CoroutineUtils.execute(first as RoomDatabase, Callable { EntityHandler<ZennonixDeviceInfo>(first as RoomDatabase, 1).handle(info) })
    }

    suspend fun getLatestDeviceInfoByDeviceId(deviceId: String?): Any? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixDeviceInfo WHERE deviceId = ? ORDER BY rowId DESC LIMIT 1", 1)
        // A null deviceId takes a separate binding call from a present one.
        if (deviceId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, deviceId)
        }
        val signal = CancellationSignal()
        return CoroutineUtils.execute(first as RoomDatabase, signal, DeviceInfoQueryCallable(this, query, 3))
    }

    /**
     * Passes the authentication failure on as the cause, so the migration's callback sees why it
     * was cancelled.
     */
    override fun onAuthenticationError(exception: Exception?) {
        (fourth as MigrationRequest).callback.onFailure(
            Exception("Migration cancelled: Second biometric authentication failed", exception)
        )
    }

    // Moves the pending values to the new cipher, then finishes the migration.
    override fun onSuccess(result: Any?) {
        // The result is verified before any state is touched.
        OutcomeChecks.verify(result)
        val pending = second as HashMap<*, *>
        val request = fourth as MigrationRequest
        val callback = request.callback
        val store = request.store
        try {
            val payload = request.payload
            val preferences = request.preferences
            val context = store.context
            // The new cipher is built from the Cipher held in first, which this path requires to
            // be set.
            val newCipher = store.cipherFactory.createCipher(store.context, first as Cipher)
            // Re-encryption is skipped when nothing is pending.
            if (!pending.isEmpty()) {
                SecureStore.reencryptAll(pending, preferences, newCipher)
            }
            PreferenceMigration.migrate(preferences, request.source, payload, store.options.prefix)
            store.applyPayload(payload)
            // Failures while removing the previous cipher and its key are swallowed, so cleanup
            // cannot turn a completed migration into a failure.
            if (store.cipherFactory.hasPreviousCipher()) {
                try {
                    store.cipherFactory.previousCipher(context).clear()
                    (third as ByteCipher).clearKey(context)
                } catch (ignored: Exception) {
                }
            }
            // The store switches to the new cipher only after the migration and payload steps
            // succeed; an exception before this leaves the old cipher in place and goes to
            // onFailure.
            store.storageCipher = newCipher
            pending.size
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }
}
