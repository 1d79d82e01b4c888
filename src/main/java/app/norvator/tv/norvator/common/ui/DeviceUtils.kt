package app.norvator.tv.norvator.common.ui

import android.content.Context

object DeviceUtils {
    /** A tablet: the smallest screen side is at least 600 dp. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
