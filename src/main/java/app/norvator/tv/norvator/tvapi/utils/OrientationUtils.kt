/*
 * Reports whether the context's current resource configuration is in landscape orientation.
 */
package app.norvator.tv.norvator.tvapi.utils

import android.content.Context
import android.content.res.Configuration

object OrientationUtils {
    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
