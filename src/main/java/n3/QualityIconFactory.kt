/*
 * Makes the player toolbar's quality icons: either a glyph from IconFactory or a drawn bar
 * indicator. createLevel turns a zero-based level into a count of lit bars and sets the intrinsic
 * size to 24 dp, converted to pixels.
 */
package n3

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import eg.IconFactory
import nl.streamgroup.skylinkcz.R

/** The video-quality icon of the player toolbar: the quality glyph, or bars for the measured level. */
object QualityIconFactory {
    @JvmStatic
    fun create(context: Context): Drawable = IconFactory.create(context, "e9b0")

    /** [size] bars, the first [level] + 1 of them lit (as the player's signal indicator). */
    @JvmStatic
    fun createLevel(context: Context, level: Int, size: Int): Drawable = LevelDrawable(
        level + 1, size, (24 * context.resources.displayMetrics.density).toInt(),
        ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.playerTextIconsColor))

    /**
     * Bars grow taller from left to right; those whose index is below lit use the active colour.
     */
    class LevelDrawable(val lit: Int, val bars: Int, private val px: Int, active: Int, inactive: Int) : Drawable() {
        private val on = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = active }
        private val off = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = inactive }

        override fun draw(canvas: Canvas) {
            // Bars and gaps share the width equally, as n bars with n-1 gaps; for example, 4 bars
            // in 70 px give 10 px slices, with bar i spanning 20i to 20i+10.
            val w = bounds.width().toFloat() / (bars * 2 - 1)
            for (i in 0 until bars) {
                // Bar i is (i+1)/bars of the full height, so the last bar fills it; with 4 bars in
                // 40 px, the first bar is 10 px tall.
                val top = bounds.bottom - bounds.height() * (i + 1f) / bars
                canvas.drawRect(bounds.left + i * 2 * w, top, bounds.left + (i * 2 + 1) * w, bounds.bottom.toFloat(), if (i < lit) on else off)
            }
        }

        override fun getIntrinsicWidth() = px

        override fun getIntrinsicHeight() = px

        // The alpha is applied to both paints alike.
        override fun setAlpha(alpha: Int) {
            on.alpha = alpha
            off.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        // Reported as translucent, since the gaps between bars are left undrawn.
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
