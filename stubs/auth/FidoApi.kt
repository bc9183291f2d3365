/*
 * Stand-in (README: Stand-ins): the FIDO2 API client.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package auth

class FidoApi
