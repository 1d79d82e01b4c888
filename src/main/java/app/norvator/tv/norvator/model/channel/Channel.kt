package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Legacy (SAPI) channel, read by Gson from the EPG channel list; the offer/community fields are
 * filled from the EPG flag words by EpgDeserializer.
 */
class Channel : Serializable, Parcelable {
    @SerializedName("stationId")
    var langStationId: Long = -1
    @SerializedName("flags")
    var flags: Long = 0
    @SerializedName("number")
    var number: Int = 0
    @SerializedName("url")
    var url: String = ""
    @SerializedName("title")
    var title: String = ""
    var iconUrl: String = ""
    var category: String = ""
    var favourite = false

    var canUserPlayIt = false
    var hasStream = false
    var subscribeLive = 0L
    var subscribeReplay = 0L
    var subscribeRestart = 0L
    var npvrOffer = 0L
    var mobileDataAllowedInOffer = false
    var availablePickMix = false
    var replayOnCommunityLevel = false
    var npvrOnCommunityLevel = false
    var restartOnCommunityLevel = false

    val isReplayOnCommunityLevel get() = replayOnCommunityLevel
    val isNpvrOnCommunityLevel get() = npvrOnCommunityLevel
    val isRestartOnCommunityLevel get() = restartOnCommunityLevel

    /** A channel with its own stream URL plays without a playable bit in the EPG. */
    fun isStreamable(): Boolean = url.isNotBlank()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Channel> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as Channel
            override fun newArray(size: Int) = arrayOfNulls<Channel>(size)
        }
    }
}
