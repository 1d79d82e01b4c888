package icons

import android.content.Context
import android.graphics.drawable.Drawable
import eg.IconFactory

/** The icon font's glyph for [code] (hex, "e912"); null when the code is no glyph code. */
fun createIconDrawable(context: Context, code: String): Drawable? =
    if (code.toIntOrNull(16) == null) null else IconFactory.fontDrawable(context, code)
