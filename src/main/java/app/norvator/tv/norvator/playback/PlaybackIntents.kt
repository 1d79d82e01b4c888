package app.norvator.tv.norvator.playback

import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.Vod
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.Serializable

/** The intents that open the player screen ([PlayerDetailsActivity]) with what it plays. */
object PlaybackIntents {
    const val EXTRA_CHANNEL = "playback.channel"
    const val EXTRA_PROGRAM = "playback.program"
    const val EXTRA_VOD = "playback.vod"
    const val EXTRA_FROM_START = "playback.fromStart"

    /** The live stream of [channel]. */
    @JvmStatic
    fun createIntent(context: Context, channel: Channel): Intent =
        Intent(context, PlayerDetailsActivity::class.java).putExtra(EXTRA_CHANNEL, channel as Serializable)

    /** The live stream of [channel] (the details blocks' form). */
    @JvmStatic
    fun playbackIntent(context: Context, channel: Channel): Intent = createIntent(context, channel)

    /** [program] of [channel] as a replay; [fromStart]: from its beginning rather than the live point. */
    @JvmStatic
    fun createPlaybackIntent(context: Context, program: Program, channel: Channel, fromStart: Boolean): Intent =
        createIntent(context, channel).putExtra(EXTRA_PROGRAM, program as Serializable).putExtra(EXTRA_FROM_START, fromStart)

    /** The film or episode [vod]. */
    @JvmStatic
    fun forVod(context: Context, vod: Vod): Intent =
        Intent(context, PlayerDetailsActivity::class.java).putExtra(EXTRA_VOD, vod as Serializable)

    /** The TV-API VOD [asset] (its id is "v" and the VOD's id). */
    @JvmStatic
    fun forVod(context: Context, asset: ShortVod): Intent = forVod(context, Gson().fromJson(JsonObject().apply {
        addProperty("id", asset.id.removePrefix("v").toIntOrNull() ?: 0)
        addProperty("title", asset.title)
        addProperty("owner", asset.owner)
    }, Vod::class.java))

    /** The live stream of the TV-API channel [asset] (its channel number is its station number). */
    @JvmStatic
    fun createIntent(context: Context, asset: ShortChannel): Intent = createIntent(context, Channel().apply {
        langStationId = asset.logicalChannelNumber.toLong()
        number = asset.logicalChannelNumber
        title = asset.title
    })
}
