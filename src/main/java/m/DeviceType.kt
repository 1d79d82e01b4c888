package m

import android.content.res.Resources

/** The kind of device the app runs on. */
class DeviceType private constructor() {
    /** A tablet: the smallest side of the screen is at least 600 dp. */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    companion object {
        @JvmStatic
        val instance = DeviceType()
    }
}
