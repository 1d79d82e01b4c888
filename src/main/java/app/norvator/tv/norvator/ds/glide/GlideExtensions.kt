package app.norvator.tv.norvator.ds.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/** The image at [url]. */
fun RequestManager.loadUrl(url: String): RequestBuilder<Drawable> = load(url)
