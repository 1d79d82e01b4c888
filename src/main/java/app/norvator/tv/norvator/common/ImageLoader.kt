package app.norvator.tv.norvator.common

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.norvator.tv.norvator.ds.glide.GlideApp

/** Loads an image URL into an ImageView with Glide: the placeholder first, the [errorUrl] or [error] drawable when it fails. */
object ImageLoader {

    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView, url: String?, error: Drawable?, errorUrl: String?, placeholder: Drawable?, tag: Any? = null) {
        val glide = GlideApp.with(view)
        val onError = if (errorUrl.isNullOrEmpty() || errorUrl == url) glide.load(error) else glide.load(errorUrl).error(error)
        glide.load(url).placeholder(placeholder).error(onError).into(view)
    }
}
