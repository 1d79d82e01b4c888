/*
 * Describes a navigation entry that sits at ComponentLocation.START by default, holding its main
 * target and nested top components, and makes it Parcelable. writeToParcel and the Parcel
 * constructor must keep one field order: four strings, the main component, the top list, the
 * location text, then translatedLabel.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentLocation

data class StartComponent(
        override val id: String,
        override val title: String,
        override var label: String?,
        override val icon: String?,
        override var mainComponent: UiNavigation,
        override val topComponents: List<NavigationComponent> = emptyList(),
        override val location: ComponentLocation = ComponentLocation.START,
        override var translatedLabel:String? = null
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location, translatedLabel), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(icon)
        dest.writeParcelable(mainComponent, 0)
        dest.writeList(topComponents)
        // Written as text that the Parcel constructor turns back with valueOf, so it must match a
        // constant's name.
        dest.writeString(location.toString())
        dest.writeString(translatedLabel)
    }

    /**
     * A missing id or title becomes an empty string, and a missing location falls back to START.
     * Location text that names no constant makes valueOf throw IllegalArgumentException. The top
     * list is read using the NavigationComponent class loader.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString(),
            source.readString(),
            readMainComponentFromParcel(source),
            arrayListOf<NavigationComponent>().apply { source.readList(this, NavigationComponent::class.java.classLoader) },
            source.readString()?.let { ComponentLocation.valueOf(it) } ?: ComponentLocation.START,
            source.readString()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StartComponent> = object : Parcelable.Creator<StartComponent> {
            override fun createFromParcel(source: Parcel): StartComponent = StartComponent(source)

            override fun newArray(size: Int): Array<StartComponent?> = arrayOfNulls(size)
        }
    }
}
