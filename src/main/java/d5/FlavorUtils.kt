package d5

import android.content.Context
import android.content.pm.PackageManager
import f0.FlavorConstants

object FlavorUtils {
    /** Picture-in-picture: the flavour allows it and the device has it. */
    @JvmStatic
    fun isPipAllowed(context: Context, flavorConstants: FlavorConstants): Boolean =
        flavorConstants.isPipEnabled && context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
}
