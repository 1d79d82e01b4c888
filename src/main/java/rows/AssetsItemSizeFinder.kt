package rows

import android.content.Context
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.isHorizontal
import resources.ResourceUtils

/** Size of the asset items of a row: how many fit the screen's width, their width and the row's height. */
class AssetsItemSizeFinder(
    private val imageType: AdapterImageType?,
    private val context: Context,
    private val renderType: RenderType,
    private val style: Style
) {
    private val landscape = imageType == AdapterImageType.LANDSCAPE

    /** Items across the screen; a horizontal row shows a part of the next one. */
    fun itemsPerRow(): Float {
        val wide = context.resources.configuration.screenWidthDp >= 600
        val base = when {
            style == Style.CIRCLE_HORIZONTAL || style == Style.CIRCLE_VERTICAL -> 4f
            style == Style.NAV_VERTICAL -> 2f
            landscape -> 2f
            else -> 3f
        } * (if (wide) 2 else 1)
        return if (style.isHorizontal()) base + 0.3f else base
    }

    fun itemWidth(): Int {
        val width = context.resources.displayMetrics.widthPixels - 2 * ResourceUtils.edgeSpacing(context)
        return (width / itemsPerRow()).toInt() - ResourceUtils.defaultSpacing(context)
    }

    fun imageHeight(): Int = when {
        renderType == RenderType.Text -> 0
        style == Style.CIRCLE_HORIZONTAL || style == Style.CIRCLE_VERTICAL -> itemWidth()
        landscape -> itemWidth() * 9 / 16
        else -> itemWidth() * 3 / 2
    }

    /** Height of one line of items: the image and two lines of text. */
    fun rowHeight(): Int = imageHeight() + (context.resources.displayMetrics.density * 48).toInt()
}
