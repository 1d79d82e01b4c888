package views

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import java.net.URL
import java.util.concurrent.Executors

/** Shows [text], or hides the view when there is none. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    isVisible = !text.isNullOrBlank()
}

private val imageLoader = Executors.newSingleThreadExecutor()

/** Loads the image at [url] in the background and shows it; a blank url clears the view. */
fun ImageView.loadImage(url: String?) {
    tag = url
    setImageDrawable(null)
    if (url.isNullOrBlank()) return
    val main = Handler(Looper.getMainLooper())
    imageLoader.execute {
        val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
        main.post { if (tag == url && bitmap != null) setImageBitmap(bitmap) }
    }
}
