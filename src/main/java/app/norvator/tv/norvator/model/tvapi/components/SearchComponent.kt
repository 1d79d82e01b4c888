/*
 * Carries a search navigation target as five optional strings and lets it travel inside a Parcel.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together. equals,
 * hashCode and toString use only these five fields and ignore any state held by UiNavigation.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * Search component
 */
data class SearchComponent(

        val source: String?,
        val query: String? = null,
        val category: String? = null,
        val assetId: String? = null,
        val discoveryPageName: String? = null

) : UiNavigation(ComponentType.SEARCH), Parcelable {

    /**
     * Reads in the order writeToParcel writes: source, query, category, assetId,
     * discoveryPageName. A null that was written comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchComponent) return false

        if (source != other.source) return false
        if (query != other.query) return false
        if (category != other.category) return false
        if (assetId != other.assetId) return false
        if (discoveryPageName != other.discoveryPageName) return false

        return true
    }

    /**
     * Folds each field's hash in with a multiplier of 31 and uses 0 for null, so instances that
     * are equal under equals get the same hash. For example, all five fields null gives 0.
     */
    override fun hashCode(): Int {
        var result = source?.hashCode() ?: 0
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (assetId?.hashCode() ?: 0)
        result = 31 * result + (discoveryPageName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SearchComponent(source=$source, query=$query, category=$category, assetId=$assetId, discoveryPageName=$discoveryPageName)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(query)
        dest.writeString(category)
        dest.writeString(assetId)
        dest.writeString(discoveryPageName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchComponent> = object : Parcelable.Creator<SearchComponent> {
            override fun createFromParcel(source: Parcel): SearchComponent = SearchComponent(source)
            override fun newArray(size: Int): Array<SearchComponent?> = arrayOfNulls(size)
        }
    }
}
