/*
 * Stand-in (README: Stand-ins): the sign-in SDK's request for a user's photo content.
 * Declared under the obfuscated name the code uses; nothing that the app's jobs run reaches it.
 */
package B

class ContentRequest(val url: String, val zuid: String)
