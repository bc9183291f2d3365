/*
 * The platform's SDK extension versions (android.os.ext.SdkExtensions), under the name SdkVersion
 * uses: register reads the extension version of an API level.
 */
package sdkext

import android.os.ext.SdkExtensions

object ApiLevelRegistry {
    fun register(level: Int): Int = SdkExtensions.getExtensionVersion(level)
}
