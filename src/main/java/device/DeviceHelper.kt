package device

import android.content.Context

object DeviceHelper {
    /** A tablet: the smallest screen side is 600dp or more. */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
