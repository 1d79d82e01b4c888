/*
 * Carries optional sort, limit and group query values and writes them to an Android Parcel, and
 * its static CREATOR rebuilds an instance from one.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class QueryParams(val sort: String?,
                       val limit: Int?,
                       val group: String?): Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; any change to one order must
     * be made in the other.
     */
    constructor(source: Parcel): this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sort)
        // writeValue tags the value with its type, so a null limit comes back as null instead of
        // 0.
        dest.writeValue(limit)
        dest.writeString(group)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<QueryParams> = object : Parcelable.Creator<QueryParams> {
            override fun createFromParcel(source: Parcel): QueryParams {
                return QueryParams(
                    source
                )
            }

            override fun newArray(size: Int): Array<QueryParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
