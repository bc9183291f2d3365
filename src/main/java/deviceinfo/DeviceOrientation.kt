package deviceinfo

import android.content.res.Configuration

/** The device's orientation; [c] is its Configuration code. */
enum class DeviceOrientation(@JvmField val c: Int) {
    PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
    LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE)
}
