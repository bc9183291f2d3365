package deviceinfo

import android.content.res.Configuration

/** The device's orientation; [configurationCode] is its Configuration code. */
enum class DeviceOrientation(@JvmField val configurationCode: Int) {
    PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
    LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE)
}
