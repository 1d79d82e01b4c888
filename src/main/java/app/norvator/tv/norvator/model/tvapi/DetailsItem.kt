/*
 * Holds one asset's details-screen data as an immutable, serializable value: the asset, its
 * reminder, recording, bookmark, rental, download and cast state, plus flags derived from them.
 * diffToBundle compares it with an older item and writes only the changed reminder and recording
 * flags into a Bundle, under the companion keys.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Bundle

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.utils.Diffable
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel

import java.io.Serializable

data class DetailsItem(
        val shortAsset: ShortAsset,
        val isCurrentAsset: Boolean,
        val hasReminder: Boolean = false,
        val isRecordable: Boolean = false,
        val isSingleRecorded: Boolean = false,
        val isSeriesRecorded: Boolean = false,
        val hasBookmark: Boolean = false,
        val rentModel: RentModel?,
        val buttonModel: ButtonModel?,
        val stopMarker: ShortStopMarker?,
        val episode: ShortAsset?,
        val listOfSeasonNumbers: List<Int> = emptyList(),
        val recordingLabel: String,
        val posterUrl: String,
        val removeRecordingLabel: String,
        val shouldShowRemoveRecordingsButton: Boolean = false,
        val downloadState: Int? = null,
        val progressOfDownload: Int?,
        val isDownloadAvailable: Boolean = false,
        val channel: ShortChannel? = null,
        val withShortDescription: Boolean = false,
        val downloadLabel: String,
        val modalCastData: ModalCastData? = null,
) : Serializable, Diffable {

    /**
     * These keys name the Bundle entries that diffToBundle writes.
     */
    companion object {
        const val KEY_IS_RECORDED = "key_is_recorded"
        const val KEY_IS_SERIES_RECORDED = "key_is_series_recorded"
        const val KEY_HAS_REMINDER = "key_has_reminder"
    }

    /**
     * True when either the single item or the whole series is recorded.
     */
    val isRecorded = isSeriesRecorded || isSingleRecorded

    val hasStopMarker: Boolean
        get() = stopMarker != null

    /**
     * A series asset with no episode set gives false.
     */
    fun isSeriesWithEpisode(): Boolean = shortAsset.type.isSeries() && episode != null

    /**
     * True when the asset can be recorded or is already recorded.
     */
    val shouldShowRecordingIcon: Boolean
        get() = isRecordable || isRecorded

    /**
     * Returns null when oldItem is not a DetailsItem. If none of the three flags changed, it
     * returns an empty Bundle. Changes to any other field, such as hasBookmark or downloadState,
     * are not reported.
     */
    override fun diffToBundle(oldItem: Any): Bundle? {
        if (oldItem !is DetailsItem) return null
        val bundle = Bundle()
        if (hasReminder != oldItem.hasReminder) bundle.putBoolean(KEY_HAS_REMINDER, hasReminder)
        // This key carries isSingleRecorded, not isRecorded. For example, if the single flag goes
        // from false to true while the series flag stays true, the key holds true even though
        // isRecorded did not change.
        if (isSingleRecorded != oldItem.isSingleRecorded) bundle.putBoolean(KEY_IS_RECORDED, isSingleRecorded)
        if (isSeriesRecorded != oldItem.isSeriesRecorded) bundle.putBoolean(KEY_IS_SERIES_RECORDED, isSeriesRecorded)
        return bundle
    }
}
