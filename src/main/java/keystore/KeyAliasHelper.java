/*
 * Reads the keystore alias stored in a key generation spec.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyAliasHelper {
    public static String keystoreAlias(KeyGenParameterSpec spec) {
        return spec.getKeystoreAlias();
    }
}
