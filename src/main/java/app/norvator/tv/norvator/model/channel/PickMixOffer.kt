/*
 * Carries one pick-mix offer, filled by Gson through the SerializedName keys and passed between
 * Android components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them (name, offer, description, maxPicks, canPick, both station lists,
 * canPickReason). Reordering either side shifts every later value, and CREATOR rebuilds instances
 * through that constructor.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PickMixOffer() : Parcelable {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("desc")
    var description: String = ""

    @SerializedName("number")
    var maxPicks: Int = -1

    @SerializedName("pickedstations")
    @Expose
    var pickedStations: List<Int> = arrayListOf()

    @SerializedName("availablestations")
    var availableStations: List<Int> = emptyList()

    @SerializedName("of")
    @Expose
    var offer: Long = 0

    @SerializedName("canpick")
    var canPick: Boolean = false

    @SerializedName("canpickreason")
    var canPickReason: CanPickReason? = null

    constructor(source: Parcel) : this() {
        name = source.readString()!!
        offer = source.readLong()
        description = source.readString()!!
        maxPicks = source.readInt()
        // canPick travels as an int: 1 reads back true, any other value false.
        canPick = source.readInt() == 1
        // readList fills the list it is given, so a fresh ArrayList replaces the declared List
        // first.
        pickedStations = ArrayList()
        source.readList(pickedStations, Int::class.java.classLoader)
        availableStations = ArrayList()
        source.readList(availableStations, Int::class.java.classLoader)
        // A null canPickReason written by writeValue reads back as null, hence the nullable cast.
        canPickReason = source.readValue(CanPickReason::class.java.classLoader) as CanPickReason?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(offer)
        dest.writeString(description)
        dest.writeInt(maxPicks)
        dest.writeInt((if (canPick) 1 else 0))
        dest.writeList(pickedStations)
        dest.writeList(availableStations)
        dest.writeValue(canPickReason)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickMixOffer> = object : Parcelable.Creator<PickMixOffer> {
            override fun createFromParcel(source: Parcel): PickMixOffer = PickMixOffer(source)
            override fun newArray(size: Int): Array<PickMixOffer?> = arrayOfNulls(size)
        }
    }
}
