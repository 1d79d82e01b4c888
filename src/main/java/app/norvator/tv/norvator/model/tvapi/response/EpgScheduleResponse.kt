/*
 * Keeps the "epg" JSON object as a raw Gson tree, unparsed.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class EpgScheduleResponse(
    @SerializedName("epg")
    val body: JsonObject
)
