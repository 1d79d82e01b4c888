package resources

import android.content.Context
import nl.streamgroup.skylinkcz.R

/** The TV-API screens' spacings and the colour of their text buttons. */
object ResourceUtils {
    fun defaultSpacing(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.tvapi_default_spacing)
    fun smallSpacing(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.tvapi_small_spacing)
    fun edgeSpacing(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.tvapi_edge_spacing)

    /** The colour resource of text buttons ("see all"). */
    fun buttonTextColor(context: Context): Int? = R.color.tvapi_button_text
}
