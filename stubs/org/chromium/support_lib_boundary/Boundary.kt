/*
 * Stand-in (README: Stand-ins): androidx.webkit's boundary interfaces to the WebView provider.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package org.chromium.support_lib_boundary

interface StaticsBoundaryInterface

interface WebkitToCompatConverterBoundaryInterface

interface WebViewProviderFactoryBoundaryInterface {
    fun getStatics(): Any?
    fun getWebkitToCompatConverter(): Any?
    fun getSupportedFeatures(): Array<String>
}
