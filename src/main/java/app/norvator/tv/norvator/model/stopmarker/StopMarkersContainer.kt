/*
 * Top-level JSON shape holding VOD stop markers under "v" and recording stop markers under "r";
 * each list is empty when its key is absent.
 */
package app.norvator.tv.norvator.model.stopmarker

import com.google.gson.annotations.SerializedName

class StopMarkersContainer {

    @SerializedName("v")
    val vods: List<VodStopMarker> = emptyList()

    @SerializedName("r")
    val recordingsStopMakers: List<RecordingStopMarker> = emptyList()

    /**
     * Returns recordingsStopMakers that have a program attached
     */
    val recordingStopMarkers
    get() = recordingsStopMakers.filter { it.program != null }
}
