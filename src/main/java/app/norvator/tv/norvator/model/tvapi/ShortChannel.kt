/*
 * Gson-mapped channel asset that fixes the ShortAsset type to CHANNEL and forwards the shared
 * fields to the parent constructor, adding channel fields such as logical channel number, replay
 * values, now and next entries and restart and nPVR flags; the LabeledAsset labels default to
 * null.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

import com.google.gson.annotations.SerializedName

/**
 * TV API model for `channel` type asset
 */
data class ShortChannel(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val images: ArrayList<AssetImage>,
    override val deals: List<AssetDeal>?,
    @SerializedName("logicalChannelNumber") val logicalChannelNumber: Int,
    @SerializedName("replayDelay") val replayDelay: Int,
    @SerializedName("replayExpiry") val replayExpiry: Int,
    @SerializedName("pinProtected") val pinProtected: Boolean?,
    @SerializedName("now") val now: ShortAsset?,
    @SerializedName("next") val next: ShortAsset?,
    @SerializedName("isNpvrAvailable") val isNpvrAvailable: Boolean,
    @SerializedName("isRestartAvailable") val isRestartAvailable: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean
) : ShortAsset(
    id,
    AssetType.CHANNEL,
    title,
    label,
    deals = deals,
    images = images,
    isFullAsset = isFullAsset,
    statsAssetTitle = statsAssetTitle
), LabeledAsset {

    /**
     * Only the first deal counts: deals [A(offers x, y), B(offers z)] gives [x, y]. A null or
     * empty deals list, or null offers on the first deal, gives an empty list.
     */
    fun getFlattenedDealIds(): List<String> {
        return deals?.takeIf { it.isNotEmpty() }?.get(0)?.offers?.map { it } ?: listOf()
    }
}
