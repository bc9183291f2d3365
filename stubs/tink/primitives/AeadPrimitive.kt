/*
 * The crypto library's AEAD primitive (Tink's Aead), under the name tink/prefix uses.
 */
package tink.primitives

interface AeadPrimitive : com.google.crypto.tink.Aead
