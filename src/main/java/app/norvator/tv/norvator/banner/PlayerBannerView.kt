/*
 * A banner frame that a presenter drives through PlayerBannerContract by pushing an image URL, a
 * click URL and a show flag. The banner is visible only when the flag is true and the device is in
 * landscape. On every configuration change it asks the presenter again whether to show. A failed
 * image load hides the banner, and a tap opens the click URL in a web page.
 */
package app.norvator.tv.norvator.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.ds.glide.load
import app.norvator.tv.norvator.util.analytics.Analytics
import app.norvator.tv.norvator.webpage.WebPageLauncher
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import nl.streamgroup.skylinkcz.R

class PlayerBannerView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr), PlayerBannerContract {
    // Must be assigned before any configuration change reaches this view, because reading an unset
    // lateinit property throws.
    lateinit var presenter: BannerPresenter


    init {
            inflate(context, R.layout.player_banner_view, this)
    }

    // The banner is only shown in landscape orientation.
    override fun updateVisibility(show: Boolean) {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        visibility = if (show && isLandscape) View.VISIBLE else View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The last show flag is not stored, so the presenter is asked again. For example, rotating
        // to landscape shows the banner only if shouldShowBanner() still returns true.
        updateVisibility(presenter.shouldShowBanner())
    }

    private fun loadBannerImage(imageUrl: String) {
        findViewById<ImageView>(ViewIds.banner_image).load(imageUrl) {
            listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Hides the whole banner so that an empty frame is not left on screen when the
                    // image cannot be fetched.
                    updateVisibility(false)
                    // Returning false leaves the failure unhandled, so Glide goes on with its
                    // usual failure handling for the target.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide put the drawable into the ImageView as usual.
                    return false
                }
            })
        }
    }

    override fun setImageUrl(imageUrl: String) {
        loadBannerImage(imageUrl)
    }

    override fun setClickUrl(clickUrl: String?, analytics: Analytics) {
        // A null or empty URL removes any earlier click handler, so tapping the banner does
        // nothing.
        if (!clickUrl.isNullOrEmpty()) {
            setOnClickListener {
                analytics.trackBannerClick(clickUrl)
                // Requires the view's context to be an Activity itself, because the cast throws
                // otherwise. A new launcher is built on every tap.
                val webPageLauncher = WebPageLauncher(context as Activity, ExApplication.dataProvider())
                val intent = Intent()
                intent.data = Uri.parse(clickUrl)
                webPageLauncher.launch(intent, false) }
        } else {
            setOnClickListener(null)
        }
    }
}
