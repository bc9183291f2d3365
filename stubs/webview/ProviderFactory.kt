/*
 * Stand-in (README: Stand-ins): androidx.webkit's WebView provider factory.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package webview

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

interface ProviderFactory {
    fun getStatics(): StaticsBoundaryInterface
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
    fun getFeatures(): Array<String>
}
