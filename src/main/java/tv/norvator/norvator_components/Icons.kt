package tv.norvator.norvator_components

import android.content.Context
import android.graphics.drawable.Drawable
import eg.IconFactory

/** The icon font's glyph [code] ("e912") as a drawable. */
fun Context.getIconDrawable(code: String): Drawable = IconFactory.fontDrawable(this, code)
