/*
 * Describes one series recording with an id, a title and a cover that Gson reads under short keys.
 * It adds station, unwatched-flag and episode-count fields that have no @SerializedName. It
 * travels as a Parcelable, and copy produces a detached instance. The data class equals and
 * hashCode cover only id.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.Copyable

import com.google.gson.annotations.SerializedName

data class SeriesRecording(@SerializedName("i")
                           val id: Int) : Parcelable, Copyable<SeriesRecording> {
    @SerializedName("t")
    var title: String = ""
    @SerializedName("c")
    var cover: String = ""
    var stationId: Long = 0
    var hasUnwatchedEpisodes: Boolean = false
    var episodesCount: Int = 0

    /**
     * Reads in write order. Title and cover are written from non-null String properties, so the
     * non-null assertions hold for parcels made by writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        title = parcel.readString()!!
        cover = parcel.readString()!!
        stationId = parcel.readLong()
        // The boolean travels as a single byte, 1 for true and 0 for false, matching the writeByte
        // in writeToParcel.
        hasUnwatchedEpisodes = parcel.readByte() != 0.toByte()
        episodesCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeLong(stationId)
        parcel.writeByte(if (hasUnwatchedEpisodes) 1 else 0)
        parcel.writeInt(episodesCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Copies every property into a new instance. All of them are primitives or immutable strings,
     * so the result shares no mutable state with this one.
     */
    override fun copy(): SeriesRecording {
        val seriesRecording = SeriesRecording(id)
        seriesRecording.cover = this.cover
        seriesRecording.episodesCount = this.episodesCount
        seriesRecording.hasUnwatchedEpisodes = this.hasUnwatchedEpisodes
        seriesRecording.stationId = this.stationId
        seriesRecording.title = this.title
        return seriesRecording
    }

    override fun copyValues(original: SeriesRecording) {
        TODO()
    }


    /**
     * Naming the companion CREATOR makes it compile to the static field Android reads when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<SeriesRecording> {
        override fun createFromParcel(parcel: Parcel): SeriesRecording {
            return SeriesRecording(parcel)
        }

        override fun newArray(size: Int): Array<SeriesRecording?> {
            return arrayOfNulls(size)
        }
    }
}
