/*
 * Navigation target for ComponentType.MORE that holds no data of its own, so its Parcel form is
 * empty.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

class SettingsComponent() : UiNavigation(ComponentType.MORE), Parcelable {
    override fun describeContents() = 0

    /**
     * Writes nothing, which matches the Parcel constructor reading nothing; any new field must be
     * added to both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    constructor(source: Parcel) : this()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsComponent> = object : Parcelable.Creator<SettingsComponent> {
            override fun createFromParcel(source: Parcel): SettingsComponent = SettingsComponent(source)

            override fun newArray(size: Int): Array<SettingsComponent?> = arrayOfNulls(size)
        }
    }
}
