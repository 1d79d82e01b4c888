/*
 * A navigation target for the recordings overview that can be passed in a Parcel. It is a
 * UiNavigation with the RECORDINGS component type and a null second argument. It holds no fields
 * of its own, so writing it to a parcel writes nothing, and reading it back only calls the
 * no-argument constructor.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

class RecordingsOverviewComponent() : UiNavigation(ComponentType.RECORDINGS, null), Parcelable {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    /**
     * Writes nothing, to match the Parcel constructor, which reads nothing.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingsOverviewComponent> = object : Parcelable.Creator<RecordingsOverviewComponent> {
            override fun createFromParcel(source: Parcel): RecordingsOverviewComponent = RecordingsOverviewComponent(source)

            override fun newArray(size: Int): Array<RecordingsOverviewComponent?> = arrayOfNulls(size)
        }
    }
}
