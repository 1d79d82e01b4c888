/*
 * Holds limit values, the individual recordings from the stationIntervals key, the series
 * recordings and an npvrGen integer, as read by Gson and passed as a Parcelable. The parcel
 * constructor must read fields in the same order that writeToParcel writes them. copy builds a
 * container with new lists, so adding or removing entries in it leaves the original's lists
 * unchanged.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.Copyable

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

class RecordingsContainer() : Parcelable, Copyable<RecordingsContainer> {
    @SerializedName("overlapLimit")
    var overlapLimit: Int = -1
    @SerializedName("expirationTime")
    var expirationTime: Int = -1
    @SerializedName("durationLimit")
    var durationLimit: Long = -1
    @SerializedName("stationIntervals")
    var recordings: MutableList<Recording> = mutableListOf()
    @SerializedName("series")
    var series: MutableList<SeriesRecording> = mutableListOf()
    @SerializedName("npvrGen")
    var npvrGen: Int = 0

    /**
     * Treats expirationTime as days. For example, 7 gives 7 × 86,400,000 = 604,800,000 ms. The Int
     * times a Long yields a Long, so large day counts do not overflow. The default of -1 yields
     * -86,400,000.
     */
    val expirationTimeInMilliseconds: Long
        get() = expirationTime * TimeUnit.DAYS.toMillis(1)

    constructor(parcel: Parcel) : this() {
        overlapLimit = parcel.readInt()
        expirationTime = parcel.readInt()
        durationLimit = parcel.readLong()
        // readList appends into the empty lists created by the field initialisers and uses each
        // element class's loader to rebuild the Parcelable items.
        parcel.readList(recordings, Recording::class.java.classLoader)
        parcel.readList(this.series, SeriesRecording::class.java.classLoader)
        npvrGen = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(overlapLimit)
        parcel.writeInt(expirationTime)
        parcel.writeLong(durationLimit)
        // The lists go after the three scalars and before npvrGen, matching the read order in the
        // parcel constructor.
        parcel.writeList(recordings)
        parcel.writeList(series)
        parcel.writeInt(npvrGen)
    }

    override fun copy(): RecordingsContainer {
        val recordingsContainer = RecordingsContainer()
        recordingsContainer.overlapLimit = this.overlapLimit
        recordingsContainer.expirationTime = this.expirationTime
        recordingsContainer.durationLimit = this.durationLimit
        recordingsContainer.recordings = mutableListOf()
        // Recording objects are shared by reference, so changing endTime, flag or seriesId through
        // the copy also changes them in the original.
        recordingsContainer.recordings.addAll(this.recordings)
        recordingsContainer.series = mutableListOf()
        // Series entries, by contrast, are copied one by one, so their mutable fields stay
        // independent of the original's.
        this.series.forEach {
            recordingsContainer.series.add(it.copy())
        }
        recordingsContainer.npvrGen = this.npvrGen
        return recordingsContainer
    }

    override fun copyValues(original: RecordingsContainer) {
        TODO()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordingsContainer> {
            override fun createFromParcel(parcel: Parcel): RecordingsContainer {
                return RecordingsContainer(parcel)
            }

            override fun newArray(size: Int): Array<RecordingsContainer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
