package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * A discovery page: the backend's page [pageId] with its rows, or (no page) one grid of the assets of
 * [gridQuery] titled [gridTitle] (a row's "see all").
 */
class DiscoveryComponent(val pageId: String?, val gridQuery: String? = null, val gridTitle: String? = null) :
    UiNavigation(ComponentType.DISCOVERY, pageId) {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pageId); dest.writeString(gridQuery); dest.writeString(gridTitle)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiscoveryComponent> {
            override fun createFromParcel(source: Parcel) =
                DiscoveryComponent(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<DiscoveryComponent>(size)
        }
    }
}

/** A component of one kind only, named by its [ComponentType] (live channels, shorts) with its query. */
class FullscreenComponent(val componentName: String, val query: String? = null) :
    UiNavigation(ComponentType.valueOf(componentName), query) {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(componentName); dest.writeString(query)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FullscreenComponent> {
            override fun createFromParcel(source: Parcel) = FullscreenComponent(source.readString()!!, source.readString())
            override fun newArray(size: Int) = arrayOfNulls<FullscreenComponent>(size)
        }
    }
}
