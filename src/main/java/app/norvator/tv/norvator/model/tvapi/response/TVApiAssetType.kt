/*
 * Lists the asset kinds a TV API response can name, and Gson maps each JSON string to its constant
 * through @SerializedName.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

enum class TVApiAssetType(val type: String) {
    @SerializedName("VOD")
    VOD("VOD"),
    @SerializedName("EPGSeries")
    EPG_SERIES("EPGSeries"),
    @SerializedName("VODSeries")
    VOD_SERIES("VODSeries"),
    @SerializedName("PVR")
    PVR("PVR"),
    @SerializedName("Station")
    STATION("Station"),
    @SerializedName("EPGProgram")
    EPG_PROGRAM("EPGProgram"),
    @SerializedName("App")
    APP("App")
}
