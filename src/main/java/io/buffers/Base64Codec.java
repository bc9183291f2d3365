/*
 * Holds the standard Base64 alphabet as bytes, so each 6-bit value 0 to 63 indexes its output
 * symbol.
 */
package io.buffers;

import okio.ByteString;

public abstract class Base64Codec {
    public static final byte[] BASE64_ALPHABET;

    static {
        BASE64_ALPHABET = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
