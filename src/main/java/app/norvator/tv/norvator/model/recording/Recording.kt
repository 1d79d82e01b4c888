/*
 * Describes one recording, keyed by station id and start time, that Gson fills from JSON and
 * Android passes between components as a Parcelable. Only the two constructor values take part in
 * the data class equals, hashCode and toString. The three mutable fields start at -1 and are
 * carried through the parcel along with them.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

// Online recording class

data class Recording(@SerializedName("stationId") val langStationId: Long,
                     @SerializedName("startTime") val startTime: Long) : Parcelable {
    @SerializedName("endTime")
    var endTime: Long = -1
    @SerializedName("flag")
    var flag: Int = -1
    @SerializedName("s")
    var seriesId: Int = -1

    /**
     * Reads in exactly the order writeToParcel writes: two longs for the constructor, then a long
     * and two ints. Any reordering misaligns every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong()) {
        endTime = parcel.readLong()
        flag = parcel.readInt()
        seriesId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(langStationId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(flag)
        parcel.writeInt(seriesId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Recording> {
        override fun createFromParcel(parcel: Parcel): Recording {
            return Recording(parcel)
        }

        override fun newArray(size: Int): Array<Recording?> {
            return arrayOfNulls(size)
        }
    }
}
