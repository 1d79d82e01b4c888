/*
 * Gson reads only the seriesId key from JSON into this single-field holder.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortScheduledSeries(
        @SerializedName("seriesId") val seriesId: String
)
