/*
 * Models a single programme guide entry that Gson can build from JSON, passing its shared fields
 * up to PastAsset with the type fixed to EPG. It adds three availability flags for restart, replay
 * and network recording. playingRange and isCurrentlyPlaying compare a current time from
 * getNowInTvApi against the entry's start and end times.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

import com.google.gson.annotations.SerializedName

import kotlin.ranges.LongRange

/**
 * Short EPG asset.
 */
data class ShortEpg(
	override val id: String,
	override val title: String,
	override val label: String?,
	override val description: String?,
	override val images: ArrayList<AssetImage>,
	override val overlays: List<AssetOverlay>,
	override val deals: List<AssetDeal>?,
	override val seriesSeason: String?,
	override val seriesEpisode: Int?,
	override val startTime: Long,
	override val endTime: Long,
	override val genres: List<AssetInfo>?,
	override val formats: List<AssetInfo>?,
	override val ratingCategories: List<String>?,
	override val credits: List<AssetCredit>?,
	override val qualities: List<String>?,
	override val channelId: String?,
	override val age: Int,
	override val downloadAvailable: Boolean,
	override val statsAssetTitle: String?,
	override val isFullAsset: Boolean,

	@SerializedName("isRestartAvailable")
	val isRestartAvailable: Boolean,
	@SerializedName("isReplayAvailable")
	val isReplayAvailable: Boolean,
	@SerializedName("isNpvrAvailable")
	val isNpvrAvailable: Boolean,

	override val seriesId: String?,
	override var seriesTitle: String?,
	override val isHighlighted: Boolean,
	override val isLive: Boolean,

	override val assetLabel: AssetLabel? = null,
	override val timeLabel: TimeLabel? = null,
	override val tvGuideAssetLabel: AssetLabel? = null,
	override val channelTitle: String? = null,

	) : PastAsset(
		id = id,
		type = AssetType.EPG,
		title = title,
		label = label,
		description = description,
		images = images,
		overlays = overlays,
		deals = deals,
		ratingCategories = ratingCategories,
		credits = credits,
		qualities = qualities,
		downloadAvailable = downloadAvailable,
		statsAssetTitle = statsAssetTitle,
		isFullAsset = isFullAsset,
		age = age,
		startTime = startTime,
		endTime = endTime,
		genres = genres,
		formats = formats,
		seriesId = seriesId,
		seriesTitle = seriesTitle,
		seriesSeason = seriesSeason,
		seriesEpisode = seriesEpisode
	), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset {

	// Rebuilt on each read and inclusive at both ends, so startTime 1000 and endTime 2000 covers
	// 1000 and 2000 alike; if endTime is below startTime the range is empty and no time falls in
	// it.
	val playingRange: LongRange
		get() = LongRange(startTime, endTime)

	// Subtraction binds tighter than in, so (now − offset) is tested: with now 2500, offset 600
	// and range 1000..2000, 1900 is inside and the result is true.
	fun isCurrentlyPlaying(offset: Long = 0) = getNowInTvApi() - offset in playingRange

}
