/*
 * Shows a banner image that appears only in landscape and only when the presenter allows it. Its
 * visibility is recomputed from the device orientation whenever the presenter flag is applied,
 * including after every configuration change. Clicking it records a click through the given
 * Engagement and then opens the banner URL in a web page launcher. If the image fails to load, the
 * banner hides itself. setPresenter must run before any configuration change, because
 * onConfigurationChanged reads the presenter.
 */
package app.norvator.tv.norvator.openx

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.providers.Engagement
import app.norvator.tv.norvator.ds.glide.GlideApp
import app.norvator.tv.norvator.webpage.WebPageLauncher
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.android.synthetic.main.player_banner_view.view.*
import nl.streamgroup.skylinkcz.R

class PlayerBannerView : FrameLayout, PlayerBannerContract.BannerView {
    /**
     * Set only through setPresenter; reading it in onConfigurationChanged before that throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: PlayerBannerContract.Presenter

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.player_banner_view, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.player_banner_view, this)
    }

    fun setPresenter(presenter: PlayerBannerContract.Presenter) {
        this.presenter = presenter
    }

    override fun setVisibleInLandscape(visibleInLandscape: Boolean) {
        val orientation = resources.configuration.orientation

        // Both conditions must hold: a true flag in portrait still gives GONE, and so does a false
        // flag in landscape.
        visibility = if (visibleInLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE)
            View.VISIBLE
        else
            View.GONE
    }

    override fun setImageUrl(url: String?) {
        loadBannerImage(url)
    }

    override fun setBannerAction(url: String?, analytics: Engagement) {
        // A null or empty URL removes the listener, so an action set for an earlier banner stops
        // firing.
        if (!url.isNullOrEmpty()) {
            setOnClickListener {
                analytics.trackClick(url as String)

                // The view's context is cast to Activity here, so this view must sit inside an
                // Activity for clicks to work.
                WebPageLauncher(context as Activity,
                        ExApplication.getDataProvider()).launch(Intent().apply {
                    data = Uri.parse(url)
                }, false)
            }
        } else {
            setOnClickListener(null)
        }
    }

    private fun loadBannerImage(url: String?) {
        GlideApp.with(this).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?,
                                      model: Any?, target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean {
                // Hide the banner when its image cannot be loaded
                setVisibleInLandscape(false)
                // Returning false leaves Glide's own failure handling of the target in place after
                // the banner is hidden.
                return false
            }

            override fun onResourceReady(resource: Drawable?,
                                         model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(banner_image)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The current orientation is re-read inside setVisibleInLandscape, so rotating shows or
        // hides the banner with the presenter's stored flag.
        setVisibleInLandscape(presenter.isVisibleInLandscape)
    }
}
