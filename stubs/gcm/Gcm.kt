/*
 * Stand-in (README: Stand-ins): Tink's AES-GCM parameters and their variant.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package gcm

abstract class GcmVariant

class GcmParameters(val keySizeBytes: Int, val ivSizeBytes: Int, val tagSizeBytes: Int, val variant: GcmVariant)
