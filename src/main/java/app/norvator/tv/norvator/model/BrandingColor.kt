/*
 * Holds a default and a brand color int, both zero unless set, and makes the pair Parcelable.
 */
package app.norvator.tv.norvator.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

data class BrandingColor(
        @ColorInt var default: Int = 0,
        @ColorInt var brand: Int = 0) : Parcelable {
    /**
     * Reads the ints in the order writeToParcel writes them, default first and then brand.
     * Changing either order alone would swap the two colors.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(default)
        parcel.writeInt(brand)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BrandingColor> {
        override fun createFromParcel(parcel: Parcel): BrandingColor {
            return BrandingColor(parcel)
        }

        override fun newArray(size: Int): Array<BrandingColor?> {
            return arrayOfNulls(size)
        }
    }
}
