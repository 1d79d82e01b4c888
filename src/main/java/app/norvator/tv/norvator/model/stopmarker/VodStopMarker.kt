/*
 * Links a Vod to its stop marker; reading movie first copies the inherited position into that Vod.
 */
package app.norvator.tv.norvator.model.stopmarker

import app.norvator.tv.norvator.model.vod.Vod

import com.google.gson.annotations.SerializedName

class VodStopMarker : StopMarker() {

    @SerializedName("id")
    var id: Int = 0
    private set

    @SerializedName("v")
    var movie: Vod? = null
        private set
    get() {
        // Runs on every read, so the Vod gets the current position; it does nothing when no movie
        // was parsed.
        field?.setStopMarker(position)
        return field
    }

}
