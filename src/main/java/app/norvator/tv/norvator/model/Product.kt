/*
 * Product data that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them: name, id, offers, price, description, upsellable, owned. Reordering one side alone shifts
 * every later value.
 */
package app.norvator.tv.norvator.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class Product() : Parcelable {

    @SerializedName("name")
    var name: String = ""
    @SerializedName("id")
    var id: String = ""
    @SerializedName("desc")
    var description: String = ""

    @SerializedName("offers")
    var offers: Long = 0

    @SerializedName("price")
    var price: Long = 0

    @SerializedName("upsellable")
    var upsellable: Boolean = false

    @SerializedName("owned")
    var owned: Boolean = false


    /**
     * Each string read uses !!, so a null string in the parcel throws NullPointerException here.
     */
    constructor(source: Parcel) : this() {
        name = source.readString()!!
        id = source.readString()!!
        offers = source.readLong()
        price = source.readLong()
        description = source.readString()!!
        // A boolean travels as one byte: true is written as 1, false as 0, and any nonzero byte
        // reads back as true.
        upsellable = source.readByte() != 0.toByte()
        owned = source.readByte() != 0.toByte()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(id)
        writeLong(offers)
        writeLong(price)
        writeString(description)
        writeByte(if (upsellable) 1 else 0)
        writeByte(if (owned) 1 else 0)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(source: Parcel): Product = Product(source)
            // Gives the framework an array of nulls of the requested size to fill.
            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }
}
