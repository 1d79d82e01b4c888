/*
 * Gson model of a cue point, given as a relative offset or an absolute time.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis
import com.google.gson.annotations.SerializedName

data class CuePoint(
    @SerializedName("absolute") val absolute: String?,
    @SerializedName("relative") val relative: Long?
) {
    /**
     * Relative is returned as is; otherwise the absolute time, converted by timeInMillis, minus
     * startTime.
     */
    fun getOverlap(startTime: Long = 0L) = relative ?: (absolute?.timeInMillis() ?: 0L) - startTime
}
