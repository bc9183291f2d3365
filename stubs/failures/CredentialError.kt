/*
 * Stand-in (README: Stand-ins): the credential manager's clear-credential failure.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package failures

typealias CredentialError = androidx.credentials.exceptions.ClearCredentialException
