package app.norvator.tv.norvator.common

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

/** Loads an image URL into an ImageView: the placeholder first, the [errorUrl] or [error] drawable when it fails. */
object ImageLoader {
    private val client = OkHttpClient()

    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView, url: String?, error: Drawable?, errorUrl: String?, placeholder: Drawable?, tag: Any? = null) {
        view.setImageDrawable(placeholder)
        view.tag = url
        if (url.isNullOrEmpty()) return fallback(view, url, error, errorUrl)
        Single.fromCallable {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body()?.bytes()?.takeIf { response.isSuccessful }
                    ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: throw IllegalStateException("No image at $url")
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { bitmap -> if (view.tag == url) view.setImageBitmap(bitmap) },
            { if (view.tag == url) fallback(view, url, error, errorUrl) })
    }

    private fun fallback(view: ImageView, url: String?, error: Drawable?, errorUrl: String?) {
        if (!errorUrl.isNullOrEmpty() && errorUrl != url) loadImage(view, errorUrl, error, null, error)
        else if (error != null) view.setImageDrawable(error)
    }
}
