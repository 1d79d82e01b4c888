package eg

import android.content.Context

/** Makes drawables from icon-font glyph codes. */
object IconFactory {

    @JvmStatic
    fun fontDrawable(context: Context, code: String, setup: IconDrawable.Builder.() -> Unit = {}): IconDrawable =
        IconDrawable.Builder(context, code).apply(setup).build()
}
