package app.norvator.tv.norvator.ds.glide

import android.view.View
import android.widget.ImageView
import app.norvator.tv.norvator.model.tvapi.AssetOverlay

/** Loads posters and owner logos into image views through the app's Glide set-up (GlideApp). */
object GlideImageLoader {
    @JvmStatic
    fun loadImage(view: ImageView, url: String?) {
        if (url.isNullOrBlank()) view.setImageDrawable(null) else GlideApp.with(view).load(url).into(view)
    }

    /** The owner's logo of an asset (its first overlay); hidden when it has none. */
    @JvmStatic
    fun loadOwnerIcon(view: ImageView, overlay: AssetOverlay?) {
        view.visibility = if (overlay == null) View.GONE else View.VISIBLE
        overlay?.let { GlideApp.with(view).load(it.url).into(view) }
    }
}
