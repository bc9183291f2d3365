/*
 * The crypto library's secret key access token, under the name KeysetManager uses.
 */
package keyaccess

typealias KeyAccess = com.google.crypto.tink.SecretKeyAccess
