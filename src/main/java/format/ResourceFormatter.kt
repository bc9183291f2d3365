package format

import java.util.Locale

object ResourceFormatter {
    /** A device type as remote config criteria name it. */
    @JvmStatic fun format(deviceType: String): String = deviceType.lowercase(Locale.ROOT)

    @JvmStatic fun concat(value: Int, prefix: String): String = prefix + value
}
