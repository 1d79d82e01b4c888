package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The features the users, operator, type has access/permission to.
 * The users, operator, type, device might not have access to all features.
 *
 * @property durationLimitInSeconds maximum allowed recording duration
 * @property features data from recording settings. From bits to detect npvr features support.
 */
class AllRecordingsSettings() : Parcelable {

    @SerializedName("durationLimitInSeconds")
    var durationLimitInSeconds: Long = -1

    @SerializedName("features")
    var features: Int = -1

    fun trickPlayEnabled(): Boolean {
        return (features and hasTrickplay) != 0
    }

    constructor(
        parcel: Parcel
    ) : this() {
        durationLimitInSeconds = parcel.readLong()
        features = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(durationLimitInSeconds)
        parcel.writeInt(features)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        // value for bits from recording settings
        private val hasTrickplay = 0b0001
        private val hasSeries = 0b0010

        @JvmField
        val CREATOR = object : Parcelable.Creator<AllRecordingsSettings> {
            override fun createFromParcel(parcel: Parcel): AllRecordingsSettings {
                return AllRecordingsSettings(parcel)
            }

            override fun newArray(size: Int): Array<AllRecordingsSettings?> {
                return arrayOfNulls(size)
            }
        }

    }

    fun seriesEnabled(): Boolean {
        return (features and hasSeries) != 0
    }
}
