/*
 * Helpers over stop markers: one finds the recording marker whose program has the same start time
 * and station id as a given program, and the other sorts markers newest first by creation date, in
 * place.
 */
package app.norvator.tv.norvator.ds.models.stopmarker

import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker
import app.norvator.tv.norvator.model.stopmarker.StopMarker
import java.util.Collections
import kotlin.jvm.JvmStatic

object UStopMarker {

    @JvmStatic
    fun getStopMarker(stopMarkers: List<RecordingStopMarker>?, program: Program?): RecordingStopMarker? {
        if (stopMarkers == null || program == null) return null
        val programStationId = program.stationId
        val programStartTime = program.startTime
        // Returns the first match in list order, so any later duplicates are never seen; null
        // inputs or no match give null.
        for (sm in stopMarkers) {
            if (sm.program?.startTime == programStartTime && sm.program?.stationId == programStationId) {
                return sm
            }
        }
        return null
    }

    @JvmStatic
    fun sortByCreationDate(stopMarkers:List<StopMarker>){
        // Comparing o2 to o1 gives descending order; the list passed in must be mutable at
        // runtime, or the sort throws.
        Collections.sort(stopMarkers) { o1, o2 ->
            o2.creationDate.compareTo(o1.creationDate)
        }
    }
}
