/*
 * The crypto library's unchecked exception for a failure that cannot happen, under the name KeysetManager uses.
 */
package errors

typealias UncheckedSecurityException = com.google.crypto.tink.internal.TinkBugException
