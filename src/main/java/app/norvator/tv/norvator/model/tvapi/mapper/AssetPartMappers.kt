/*
 * Turns raw TV API reply parts into model objects. A null list becomes empty, and entries that
 * lack a required value are dropped rather than failing the asset. Dates are the exception: a
 * garbled date throws JsonParsingException.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetTrack
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.response.AssetDealResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetImageResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetOverlayResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetTrackResponse
import org.joda.time.format.ISODateTimeFormat

/** TV API date (ISO 8601) in milliseconds; a garbled date makes the asset invalid. */
fun timeInMillis(time: String): Long = try {
    // Accepts ISO 8601 date-times with or without an offset; text without an offset is read in the
    // default time zone.
    ISODateTimeFormat.dateTimeParser().parseMillis(time)
} catch (e: IllegalArgumentException) {
    // Joda signals unreadable text with IllegalArgumentException; it is rethrown with the original
    // as its cause.
    throw JsonParsingException("Invalid TV API date: $time", e)
}

/**
 * The extension and the top-level function would both compile to a static timeInMillis(String), so
 * the extension gets another JVM name.
 */
@JvmName("timeInMillisOf")
fun String.timeInMillis(): Long = timeInMillis(this)

/** Keeps the images that have an url and a known type. */
object AssetImageMapper {
    // Collects into an ArrayList because ShortAsset.images is typed as one.
    fun map(source: List<AssetImageResponse>?): ArrayList<AssetImage> =
        source.orEmpty().mapNotNullTo(ArrayList()) { image ->
            val url = image.url
            val type = image.type
            // Gson leaves type null for a value other than portrait or landscape, so an image of
            // an unknown kind is dropped, and so is one with a blank url.
            if (url.isNullOrBlank() || type == null) null else AssetImage(url, type)
        }
}

object AssetOverlayMapper {
    /**
     * Overlays without a usable url are dropped; the position may stay null.
     */
    fun map(source: List<AssetOverlayResponse>?): List<AssetOverlay> =
        source.orEmpty().mapNotNull { overlay -> overlay.url?.takeIf { it.isNotBlank() }?.let { AssetOverlay(it, overlay.position) } }
}

object AssetDealMapper {
    /**
     * Deals are kept as they are, even with a null id or offers.
     */
    fun map(source: List<AssetDealResponse>): List<AssetDeal> = source.map { AssetDeal(it.id, it.offers) }
}

object AssetTrackMapper {
    /**
     * Tracks without an id are dropped; the label is optional.
     */
    fun map(source: List<AssetTrackResponse>?): List<AssetTrack> =
        source.orEmpty().mapNotNull { track -> track.id?.let { AssetTrack(it, track.label) } }
}
