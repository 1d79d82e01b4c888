/*
 * Shows a play-next card for an upcoming asset: a headline, a caption, an info line, a poster, an
 * owner icon, a countdown label and a play button. showAsset picks the image and the overlay, then
 * builds the texts in a coroutine tied to the view, because translation suspends. It hands them to
 * showTexts, which updates the views and starts image loading through GlideImageLoader. The
 * translator is injected during construction, so it is set before showAsset or setRemainingSeconds
 * use it.
 */
package app.norvator.tv.norvator.playback.binge_watching

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.TimeFormatter
import app.norvator.tv.norvator.coroutines.viewScope
import app.norvator.tv.norvator.ds.glide.GlideImageLoader
import translation.Translator
import translation.translate
import translation.translateWithFallback
import app.norvator.tv.norvator.utils.hasSeries
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.utils.durationText
import app.norvator.tv.norvator.utils.seriesText
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.streamgroup.skylinkcz.R

class BingeWatchingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val title: TextView
    private val subtitle: TextView
    private val secondarySubtitle: TextView
    private val counter: TextView
    private val poster: ImageView
    private val playButton: ImageView
    private val ownerIcon: ImageView

    @Inject
    lateinit var translator: Translator

    /**
     * The layout must be inflated before the lookups; a missing id throws here at construction
     * instead of later.
     */
    init {
        inflate(context, R.layout.play_next_container, this)
        ExApplication.getAppComponent().inject(this)
        title = findViewById(R.id.title)!!
        subtitle = findViewById(R.id.subtitle)!!
        secondarySubtitle = findViewById(R.id.secondary_subtitle)!!
        counter = findViewById(R.id.counter)!!
        poster = findViewById(R.id.poster)!!
        playButton = findViewById(R.id.play_button)!!
        ownerIcon = findViewById(R.id.owner_icon)!!
    }

    /**
     * The fixed dimension goes on one side and the other is set to 0, so the ConstraintLayout
     * derives it from dimensionRatio: width for portrait, height for landscape.
     */
    private fun updatePosterLayout(isPortrait: Boolean) {
        val resources = context.resources
        val size = resources.getDimensionPixelSize(R.dimen.nextPosterSize)
        val params = poster.layoutParams as LayoutParams

        params.width = if (isPortrait) size else 0
        params.height = if (isPortrait) 0 else size

        val rasterId = if (isPortrait) R.dimen.verticalAspectRatio else R.dimen.horizontalAspectRatio
        params.dimensionRatio = ResourcesCompat.getFloat(resources, rasterId).toString()
        poster.layoutParams = params
    }

    /**
     * A PastAsset gives "start time (duration)"; a ShortVod gives "year, " then its series text or
     * first genre, then the duration in parentheses. Any other asset type yields an empty string,
     * which showTexts hides.
     */
    private suspend fun describeAsset(asset: ShortAsset): String {
        val sb = StringBuilder()
        if (asset is PastAsset) {
            val dateTimeText = TimeFormatter.format(asset.startTime, context)
            val durationText = asset.durationText()
            val valText = "$dateTimeText ($durationText)"
            sb.append(valText)
        } else if (asset is ShortVod) {
            sb.append(asset.year).append(", ")
            if (asset.hasSeries) {
                sb.append(asset.seriesText())
            } else {
                // With no genres nothing is appended here, leaving "year, " directly followed by
                // the duration; an untranslated label falls back to the genre title or to an empty
                // string.
                asset.genres?.getOrNull(0)?.let {
                    sb.append(translator.translateWithFallback(it.label) { it.title ?: "" })
                }
            }
            sb.append(" (${asset.durationText()})")
        }
        return sb.toString()
    }

    /**
     * Restarts ask for a landscape image and everything else asks for a portrait one; only the
     * first overlay supplies the owner icon.
     */
    fun showAsset(asset: ShortAsset, isRestart: Boolean) {
        val image = asset.images.getImageAndPickQuality(
            if (isRestart) AssetImageType.LANDSCAPE else AssetImageType.PORTRAIT,
            AssetImageSize.LARGE
        )
        val owner = asset.overlays.firstOrNull()

        viewScope().launch {
            // Episodes show the series title as the headline and the episode title as the caption,
            // and other assets show their own title in both places.
            val title = (asset as? EpisodeAsset)?.seriesTitle ?: asset.title
            val caption = asset.title
            val infoLine = describeAsset(asset)

            // isPortrait comes from the type of the image that was returned, not from isRestart,
            // so the poster layout matches the picked image.
            showTexts(title, caption, infoLine, image?.url, owner, image?.type == AssetImageType.PORTRAIT)
        }
    }

    fun showTexts(
        title: String,
        subtitle: String,
        secondarySubtitle: String,
        posterUrl: String?,
        overlay: AssetOverlay?,
        isPortrait: Boolean
    ) {
        this.title.text = title
        this.subtitle.text = subtitle
        // A blank line is set to GONE so that the layout collapses the space it would take.
        this.subtitle.visibility = if (subtitle.isBlank()) GONE else VISIBLE
        this.secondarySubtitle.text = secondarySubtitle
        this.secondarySubtitle.visibility = if (secondarySubtitle.isBlank()) GONE else VISIBLE

        updatePosterLayout(isPortrait)
        GlideImageLoader.loadImage(poster, posterUrl)
        GlideImageLoader.loadOwnerIcon(ownerIcon, overlay)
    }

    fun setPosterOnClickListener(listener: OnClickListener) {
        // The listener goes on playButton.
        playButton.setOnClickListener(listener)
    }

    fun setRemainingSeconds(seconds: Int?) {
        // A null value clears the counter at once; a number is passed to the translation key as
        // its argument, inside a coroutine because translate suspends.
        if (seconds != null) viewScope().launch {
            counter.text = translator.translate("sg.ui.player.binge.label", seconds)
        } else {
            counter.text = ""
        }
    }
}
