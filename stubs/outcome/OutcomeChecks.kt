/*
 * Stand-in (README: Stand-ins): the check that a resumed result is not a failure.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package outcome

object OutcomeChecks {
    @JvmStatic
    fun verify(result: Any?) {
        if (result is Throwable) throw result
    }
}
