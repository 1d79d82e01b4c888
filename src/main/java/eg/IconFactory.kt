package eg

import android.content.Context
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/** Makes drawables from icon-font glyph codes. */
object IconFactory {

    @JvmStatic
    fun fontDrawable(context: Context, code: String, setup: IconDrawable.Builder.() -> Unit = {}): IconDrawable =
        IconDrawable.Builder(context, code).apply(setup).build()

    /** The glyph [code] at the default size. */
    @JvmStatic
    fun create(context: Context, code: String): Drawable = fontDrawable(context, code)

    /** Lays [color] over [drawable] as [mode] says. */
    @JvmStatic
    fun applyTint(drawable: Drawable, color: Int, mode: TintMode) {
        drawable.colorFilter = PorterDuffColorFilter(color, mode.mode)
    }
}
