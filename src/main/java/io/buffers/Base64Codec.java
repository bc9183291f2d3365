package io.buffers;

import androidx.lifecycle.f0_2;
import okio.ByteString;

public abstract class Base64Codec {
    /**
     * Built from the standard alphabet string, which ends in '+' and '/' rather than '-' and '_'.
     */
    public static final byte[] BASE64_ALPHABET;

    static {
        ByteString empty = ByteString.EMPTY;
        BASE64_ALPHABET = f0_2.e("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        f0_2.e("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
