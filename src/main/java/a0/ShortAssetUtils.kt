package a0

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import eg.IconFactory
import eg.TintMode

/** Texts and icon lines of an asset for the player toolbar's subtitle. */
object ShortAssetUtils {
    /** Icon-font glyphs of the rating categories the app knows. */
    private val RATING_GLYPHS = mapOf("violence" to "e9c0", "language" to "e9c1", "fear" to "e9c2", "sex" to "e9c3", "drugs" to "e9c4")

    /** The glyphs of what the asset offers: its qualities (HD, UHD) and download. */
    @JvmStatic
    fun iconSourceOf(asset: ShortAsset): List<String> = listOfNotNull(
        "e9a0".takeIf { asset.qualities?.contains("HD") == true },
        "e9a1".takeIf { asset.qualities?.contains("UHD") == true },
        "e9a2".takeIf { asset.downloadAvailable })

    /** "Episode 3" for an episode, "Film" for a film, "" otherwise. */
    @JvmStatic
    fun typeLabel(asset: ShortAsset): String = when {
        asset is EpisodeAsset && asset.seriesEpisode != null -> "S${asset.seriesSeason ?: 1} E${asset.seriesEpisode}"
        asset.type == AssetType.VOD -> "Film"
        else -> ""
    }

    /** The channel an asset airs on ("12 Nova" for a channel itself). */
    @JvmStatic
    fun channelLabel(asset: ShortAsset): String = when (asset) {
        is ShortChannel -> "${asset.logicalChannelNumber} ${asset.title}"
        is ShortAssetWithChannel -> asset.channelTitle ?: ""
        else -> ""
    }

    /** The asset's offer icons in a line, null when it has none. */
    @JvmStatic
    fun buildSubtitleIcons(context: Context, iconSource: List<String>, size: Int): SpannableStringBuilder? =
        icons(context, iconSource, null, size)

    /** The rating categories' icons (tinted with [colorId]) followed by the offer icons; null when none. */
    @JvmStatic
    fun buildRatingIcons(context: Context, ratingCategories: List<String>?, iconSource: List<String>, colorId: Int, size: Int): SpannableStringBuilder? =
        icons(context, ratingCategories.orEmpty().mapNotNull { RATING_GLYPHS[it] } + iconSource, ContextCompat.getColor(context, colorId), size)

    private fun icons(context: Context, glyphs: List<String>, color: Int?, size: Int): SpannableStringBuilder? {
        if (glyphs.isEmpty()) return null
        val line = SpannableStringBuilder()
        for (glyph in glyphs) {
            val drawable = IconFactory.create(context, glyph)
            color?.let { IconFactory.applyTint(drawable, it, TintMode.SRC_IN) }
            drawable.setBounds(0, 0, size, size)
            val start = line.length
            line.append(" ")
            line.setSpan(ImageSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return line
    }
}
