/*
 * Models a recorded programme as a past asset. It always passes AssetType.PVR and its shared
 * fields to PastAsset, with null in the last slot, and it implements ShortAssetWithChannel. Only
 * recordedId is its own field, and toShortRecording passes it on with channelId and the time
 * window.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortPvr(override val id: String,override val title: String,override val label: String?,override val description: String?,
                    override val images: java.util.ArrayList<AssetImage>, override val overlays: List<AssetOverlay>,
                    override val startTime: Long,override val endTime: Long,override val genres: List<AssetInfo>?,override val formats: List<AssetInfo>?,override val ratingCategories: List<String>?,
                    override val credits: List<AssetCredit>?,override val deals: List<AssetDeal>?,override val qualities: List<String>?,override val downloadAvailable: Boolean,
                    override val statsAssetTitle: String?,override val isFullAsset: Boolean,
                    @SerializedName("channelId") override val channelId: String?,
                    @SerializedName("recordedId") val recordedId: String,

                    override val age: Int, override val seriesId: String?, override var seriesTitle: String?, override val seriesSeason: String?, override val seriesEpisode: Int?,
                    override val channelTitle: String? = null): PastAsset(id, AssetType.PVR, title, label, description,
    images, overlays, deals, ratingCategories, credits, qualities, downloadAvailable, statsAssetTitle, isFullAsset,age, startTime, endTime, genres, formats, seriesId, seriesTitle, seriesSeason, seriesEpisode,null), ShortAssetWithChannel{

    /**
     * Builds a ShortRecording from recordedId, channelId, startTime and endTime, replacing a null
     * channelId with an empty string so that a recording without a channel still yields a value.
     */
    fun toShortRecording(): ShortRecording =
        ShortRecording(recordedId, channelId ?: "", startTime, endTime)
}
