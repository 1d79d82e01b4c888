/*
 * Callback contract for a click, receiving a Context and the selected RecordingStopMarker.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker

interface RecordingStopMarkerClickListener {
    fun onRecordingStopMarkerClicked(
        context: Context,
        recordingStopMarker: RecordingStopMarker
    )
}
