package eg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A glyph of the app's icon font drawn as a drawable. [code] is the glyph's code point in hex ("e912");
 * the font is loaded from the assets ("fonts/<name>") when set, else the default typeface is used.
 */
class IconDrawable private constructor(val code: String, private val size: Int, private val paint: Paint,
                                       private val tintList: ColorStateList?) : Drawable() {

    val glyph: String = String(Character.toChars(code.toInt(16)))

    override fun draw(canvas: Canvas) {
        val color = tintList?.getColorForState(state, tintList.defaultColor)
        if (color != null) paint.color = color
        val b = bounds
        paint.textSize = b.height().toFloat()
        val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(glyph, b.exactCenterX(), y, paint)
    }

    override fun isStateful() = tintList?.isStateful == true

    override fun onStateChange(state: IntArray): Boolean = isStateful.also { if (it) invalidateSelf() }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class Builder(private val context: Context, private val code: String) {
        private var size = 0
        private var font: String? = null
        private var color = android.graphics.Color.WHITE
        private var tint: ColorStateList? = null

        fun setSize(size: Int) = apply { this.size = size }
        fun setFont(font: String?) = apply { this.font = font }
        fun setColor(color: Int) = apply { this.color = color }
        fun setTint(tint: ColorStateList?) = apply { this.tint = tint }

        fun build(): IconDrawable {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textAlign = Paint.Align.CENTER
                color = this@Builder.color
                typeface = font?.let { name ->
                    runCatching { Typeface.createFromAsset(context.assets, "fonts/$name") }.getOrNull()
                } ?: Typeface.DEFAULT
            }
            val px = if (size > 0) size else (24 * context.resources.displayMetrics.density).toInt()
            return IconDrawable(code, px, paint, tint)
        }
    }
}
