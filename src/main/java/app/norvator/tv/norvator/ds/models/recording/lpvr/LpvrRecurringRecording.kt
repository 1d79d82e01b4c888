/*
 * Holds one repeating LPVR recording: its channel title, first start time, length, repeat interval
 * and channel icon URL. An instance comes from Gson through the JSON names, from a program on a
 * channel, or from a Parcel. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import com.google.gson.annotations.SerializedName

data class LpvrRecurringRecording(@SerializedName("channelTitle") val channelTitle: String) : Parcelable {

    /**
     * Builds the recording from a scheduled program: a start of 1000 and an end of 4600 give
     * initialTime 1000 and duration 3600, and interval stays empty.
     */
    constructor(program: Program, channel: Channel, dp: DataProvider) : this(channel.title) {
        initialTime = program.startTime
        duration = program.endTime - program.startTime
        channelIconUrl = UChannel.buildChannelIconUrl(dp.webRequest().baseUrl, channel.title)
    }

    /**
     * Both numeric fields start at -1 until a constructor or Gson gives them a value.
     */
    @SerializedName("initialTime")
    var initialTime: Long = -1

    @SerializedName("duration")
    var duration: Long = -1

    @SerializedName("interval")
    var interval: String = ""

    /**
     * Has no JSON name; the data provider's base URL and the channel title fill it in here and in
     * LpvrRecurringRecordingDeserializer.
     */
    var channelIconUrl: String = ""

    /**
     * Reads the values in the exact order writeToParcel writes them, and any mismatch shifts every
     * later value; each string read must be non-null or the !! throws.
     */
    constructor(source: Parcel) : this(source.readString()!!) {
        initialTime = source.readLong()
        duration = source.readLong()
        interval = source.readString()!!
        channelIconUrl = source.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the title first because the Parcel constructor passes it to the primary constructor
     * before it reads the other values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(channelTitle)
        dest.writeLong(initialTime)
        dest.writeLong(duration)
        dest.writeString(interval)
        dest.writeString(channelIconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecurringRecording> = object : Parcelable.Creator<LpvrRecurringRecording> {
            override fun createFromParcel(source: Parcel): LpvrRecurringRecording {
                return LpvrRecurringRecording(source)
            }

            override fun newArray(size: Int): Array<LpvrRecurringRecording?> {
                return arrayOfNulls(size)
            }
        }
    }
}
