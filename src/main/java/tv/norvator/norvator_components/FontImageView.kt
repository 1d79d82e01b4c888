/*
 * Shows a glyph from an icon font as this image view's drawable, built with
 * IconFactory.fontDrawable from the stored size and font plus an optional color and tint. The
 * constructor reads the code, font, pixel size and tint from XML attributes and draws at once.
 * Later, assigning color or calling setFontIcon redraws with the stored font.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import eg.IconFactory
import eg.IconImageView
import eg.R

class FontImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IconImageView(context, attrs, defStyleAttr) {

    var iconCode = ""
    var iconSize = 0
    var tint = 0
    private var iconFont: String? = null
    var color: Int = Color.WHITE
        set(value) {
            field = value
            // A blank code skips the redraw, so the color is only kept for later.
            if (iconCode.isNotBlank()) {
                drawFontIcon(iconCode, iconFont, value)
            }
        }

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FontImageView)

        try {
            iconCode = attributes.getString(R.styleable.FontImageView_iconCode) ?: ""
            iconFont = attributes.getString(R.styleable.FontImageView_iconFont)
            iconSize = attributes.getDimensionPixelSize(R.styleable.FontImageView_iconSize, 0)
            tint = attributes.getColor(R.styleable.FontImageView_tint, 0)

            // A tint of 0 is treated as unset, so no color is passed and setColor is skipped.
            drawFontIcon(iconCode, iconFont, if (tint != 0) tint else null)
        } finally {
            // Recycling in finally returns the TypedArray even if drawing throws.
            attributes.recycle()
        }
    }

    @JvmOverloads
    fun drawFontIcon(iconCode: String, iconFont: String? = null, color: Int? = null, tint: ColorStateList? = null) {
        // The code is stored even when blank, but a blank code leaves the previous drawable in
        // place.
        this.iconCode = iconCode
        if (iconCode.isNotBlank()) {
            setImageDrawable(IconFactory.fontDrawable(context, iconCode) {
                setSize(iconSize)
                setFont(iconFont)
                color?.let { setColor(it) }
                setTint(tint)
            })
        }
    }

    fun setFontIcon(iconCode: String) {
        drawFontIcon(iconCode, iconFont, if (tint != 0) tint else null)
    }
}
