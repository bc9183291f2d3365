/*
 * Wraps an Aead, adding an output prefix for every variant except RAW. Encrypt concatenates prefix
 * and inner ciphertext. Decrypt checks the stored prefix, drops CryptoFormat.NON_RAW_PREFIX_SIZE
 * leading bytes and decrypts the rest. RAW passes both calls straight to the wrapped Aead.
 */
package tink.prefix;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.CryptoFormat;
import com.google.crypto.tink.proto.OutputPrefixType;
import tink.serialization.SerializationUtil;

/** Wrapper for AEAD that adds prefix to ciphertexts upon encryption and removes it upon decryption. */
public final class PrefixedAead implements Aead {
    public final OutputPrefixType variant;
    public final byte[] prefix;
    /**
     * The prefix array is kept by reference, not copied.
     */
    public final Aead wrapped;

    public PrefixedAead(Aead wrapped, OutputPrefixType outputPrefix, byte[] prefix) {
        this.wrapped = wrapped;
        this.variant = outputPrefix;
        this.prefix = prefix;
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        if (this.variant == OutputPrefixType.RAW) {
            return this.wrapped.encrypt(plaintext, associatedData);
        }
        // Output is prefix followed by the inner ciphertext, so a 5-byte prefix and a 40-byte
        // inner result give 45 bytes.
        return com.google.crypto.tink.subtle.Bytes.concat(this.prefix, this.wrapped.encrypt(plaintext, associatedData));
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        if (this.variant == OutputPrefixType.RAW) {
            return this.wrapped.decrypt(ciphertext, associatedData);
        }
        // The check uses the stored prefix, but the strip uses the fixed NON_RAW_PREFIX_SIZE. The
        // prefix must therefore be that long for the remainder to be exactly the inner ciphertext.
        if (SerializationUtil.isPrefix(this.prefix, ciphertext)) {
            // Strip the 5-byte output prefix before decrypting
            return this.wrapped.decrypt(Arrays.copyOfRange(ciphertext, CryptoFormat.NON_RAW_PREFIX_SIZE, ciphertext.length), associatedData);
        }
        // Non-RAW input without the prefix is rejected before the wrapped Aead sees it.
        throw new GeneralSecurityException("wrong prefix");
    }
}
