package eg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.PaintCompat

/**
 * A glyph of the app's icon font drawn as a drawable. [code] is the glyph's code point in hex ("e912");
 * the font is loaded from the assets ("fonts/<name>") when set, else the default typeface is used.
 * The app's icon font is not shipped: a glyph the typeface lacks is drawn as one solid shape, its form told by
 * the code (circle, square, triangle, diamond), with the content description of its image view as its word.
 */
class IconDrawable private constructor(val code: String, private val size: Int, private val paint: Paint,
                                       private val tintList: ColorStateList?) : Drawable() {

    /**
     * code must be hex for a valid code point: "e912" gives U+E912. Text that is not hex throws
     * NumberFormatException.
     */
    val glyph: String = String(Character.toChars(code.toInt(16)))

    /**
     * Checked once, with the builder's typeface, when the drawable is made.
     */
    private val hasGlyph = PaintCompat.hasGlyph(paint, glyph)

    /** The word of the image view this drawable is shown in, when the glyph can't be drawn. */
    private val word: String?
        get() = if (hasGlyph) null else (callback as? ImageView)?.contentDescription?.toString()

    override fun draw(canvas: Canvas) {
        // A tint overrides the builder's colour; it is set on the paint before each draw.
        val color = tintList?.getColorForState(state, tintList.defaultColor)
        if (color != null) paint.color = color
        val b = bounds
        if (!hasGlyph) return drawShape(canvas)
        paint.textSize = b.height().toFloat()
        // Moves the baseline by half of ascent plus descent so the glyph sits centred vertically.
        val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(glyph, b.exactCenterX(), y, paint)
    }

    private fun drawShape(canvas: Canvas) {
        val b = bounds
        // The shape is sized from the height: a 24 px bound gives a box from 3.6 to 20.4 px,
        // measured from the left and top.
        val s = b.height().toFloat()
        val l = b.left + s * 0.15f
        val t = b.top + s * 0.15f
        val r = b.left + s * 0.85f
        val bottom = b.top + s * 0.85f
        val cx = (l + r) / 2
        val cy = (t + bottom) / 2
        // The shape is picked by the code modulo 4: "e912" is 59666, remainder 2, a triangle.
        when (code.toInt(16) % 4) {
            0 -> canvas.drawCircle(cx, cy, (r - l) / 2, paint)
            1 -> canvas.drawRect(l, t, r, bottom, paint)
            2 -> canvas.drawPath(Path().apply { moveTo(cx, t); lineTo(r, bottom); lineTo(l, bottom); close() }, paint)
            else -> canvas.drawPath(Path().apply { moveTo(cx, t); lineTo(r, cy); lineTo(cx, bottom); lineTo(l, cy); close() }, paint)
        }
        word?.let {
            paint.textSize = s * 0.6f
            paint.textAlign = Paint.Align.LEFT
            // The word starts 1.1 × height from the left, past the shape. This is why
            // getIntrinsicWidth adds the word's width.
            canvas.drawText(it, b.left + s * 1.1f, b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
            // Restored because the glyph path also uses this paint and draws centred.
            paint.textAlign = Paint.Align.CENTER
        }
    }

    override fun isStateful() = tintList?.isStateful == true

    /**
     * Redraws only when the tint is stateful.
     */
    override fun onStateChange(state: IntArray): Boolean = isStateful.also { if (it) invalidateSelf() }

    override fun getIntrinsicWidth() = word?.let {
        // Measures with a copy so the shared paint's text size stays as it is. Size 24 and a 40 px
        // word give 24 + (2.4 + 40) → 66.
        size + (size * 0.1f + Paint(paint).apply { textSize = size * 0.6f }.measureText(it)).toInt()
    } ?: size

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
                // A font that fails to load falls back to the default typeface.
                typeface = font?.let { name ->
                    runCatching { Typeface.createFromAsset(context.assets, "fonts/$name") }.getOrNull()
                } ?: Typeface.DEFAULT
            }
            // Zero or less means 24 dp: 72 px at density 3.
            val px = if (size > 0) size else (24 * context.resources.displayMetrics.density).toInt()
            return IconDrawable(code, px, paint, tint)
        }
    }
}
