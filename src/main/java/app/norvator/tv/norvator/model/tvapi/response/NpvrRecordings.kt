/*
 * Holds one decoded answer listing recordings and scheduled series, with used and maximum duration
 * counts; Gson binds each property to the JSON key named in its annotation.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortScheduledSeries
import com.google.gson.annotations.SerializedName

data class NpvrRecordings(
        @SerializedName("recordings") val recordings: List<ShortRecording>,
        @SerializedName("scheduledSeries") val scheduledSeries: List<ShortScheduledSeries>,
        @SerializedName("usedDuration") val usedDuration: Int,
        @SerializedName("maxDuration") val maxDuration: Int
)
