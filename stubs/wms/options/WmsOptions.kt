/*
 * Stand-in (README: Stand-ins): the WMS client library's connect options.
 */
package wms.options

class WmsOptions {
    var wmsLevel = 0
}
