/*
 * Stand-in (README: Stand-ins): the WMS client library's connect failure.
 */
package socketerrors

class WmsException(message: String?) : Exception(message)
