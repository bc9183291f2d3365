/*
 * The Play services API exception for a failed status, under the name KeysetManager uses.
 */
package api

typealias StatusException = com.google.android.gms.common.api.ApiException
