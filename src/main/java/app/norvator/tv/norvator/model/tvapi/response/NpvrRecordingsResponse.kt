/*
 * Reads the same JSON keys as NpvrRecordings, but each recording is a ShortRecordingResponse
 * instead of ShortRecording, while scheduled series and durations keep identical types.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse
import app.norvator.tv.norvator.model.tvapi.ShortScheduledSeries
import com.google.gson.annotations.SerializedName

data class NpvrRecordingsResponse(
        @SerializedName("recordings") val recordings: List<ShortRecordingResponse>,
        @SerializedName("scheduledSeries") val scheduledSeries: List<ShortScheduledSeries>,
        @SerializedName("usedDuration") val usedDuration: Int,
        @SerializedName("maxDuration") val maxDuration: Int
)
