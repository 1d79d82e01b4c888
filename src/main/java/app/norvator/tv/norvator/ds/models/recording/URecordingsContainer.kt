/*
 * Lookup helpers over recordings, series recordings, stop markers and programs. The
 * getRecordedType overloads form a chain. The container form unpacks recordings and series. The
 * list form combines DataProvider feature switches with UProgram checks. The boolean form maps the
 * two results to a code from 0 to 3.
 */
package app.norvator.tv.norvator.ds.models.recording

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker
import app.norvator.tv.norvator.pvr.PvrReceiverFilters

import kotlin.jvm.JvmStatic

object URecordingsContainer {

    /**
     * Null entries are skipped, and the first series whose id equals the program's seriesId is
     * returned.
     */
    @JvmStatic
    fun getSeriesMatchedToProgram(seriesRecordings: List<SeriesRecording?>, program: Program) =
        seriesRecordings.find { it != null && it.id == program.seriesId }

    @JvmStatic
    fun getSeriesMatchedToID(seriesRecordings: List<SeriesRecording?>, id: Int) =
        seriesRecordings.find { it != null && it.id == id }

    @JvmStatic
    fun getRecordingsMatchedToSeriesId(recordings: List<Recording>, id: Int) =
        recordings.filter { it.seriesId == id }

    /**
     * onEach overwrites the program on every marker in the input, setting it to null when nothing
     * matches. Only the markers that end up with a program are returned.
     */
    @JvmStatic
    fun getRecordingStopMarkersWithRecording(
        stopMarkers: List<RecordingStopMarker>,
        programs: List<Program>
    ) = stopMarkers.onEach { marker ->
        marker.program = getProgramForRecordingStopMarker(marker, programs)
    }.filter { it.program != null }

    @JvmStatic
    fun getProgramForRecordingStopMarker(
        stopMarker: RecordingStopMarker,
        programs: List<Program>
    ) = programs.find {
        // A program matches when the marker's start lies within its inclusive start and end on the
        // same normalized station. For example, a program spanning 1000 to 2000 matches a marker
        // starting at 1000 or at 2000, and the first match wins.
        it.startTime <= stopMarker.startTime &&
                it.endTime >= stopMarker.startTime &&
                UChannel.stationIdFromLangStationId(it.stationId) ==
                UChannel.stationIdFromLangStationId(stopMarker.stationId)
    }

    @JvmStatic
    fun getRecordingMatchedToStation(
        recordings: List<Recording?>,
        stationId: Long,
        startTime: Long
    ): Recording? = recordings.firstOrNull {
        // Null entries are skipped, and the start time must match exactly.
        it != null &&
                it.startTime == startTime &&
                UChannel.stationIdFromLangStationId(it.langStationId) == UChannel.stationIdFromLangStationId(
            stationId
        )
    }

    @JvmStatic
    fun getRecordedType(
        program: Program,
        container: RecordingsContainer,
        dp: DataProvider
    ) = getRecordedType(program, container.recordings, container.series, dp)

    @JvmStatic
    fun getRecordedType(
        program: Program,
        recordings: List<Recording>?,
        seriesRecordings: List<SeriesRecording>?,
        dp: DataProvider
    ) = getRecordedType(
        PvrReceiverFilters.isRecordingEnabled(dp) && UProgram.isRecorded(program, recordings),
        dp.getConfig().isSeriesRecordingEnabled() && UProgram.isSeriesRecorded(program, seriesRecordings)
    )

    /**
     * Returns 3 when both a recording and a series recording exist, 1 for a recording only,
     * 2 for a series recording only and 0 otherwise.
     */
    @JvmStatic
    fun getRecordedType(hasRecording: Boolean, hasSerie: Boolean): Int = when {
        // The codes combine like bits, with 1 for a recording and 2 for a series, so having both
        // gives 1 plus 2, which is 3.
        hasRecording && hasSerie -> 3
        hasRecording -> 1
        hasSerie -> 2
        else -> 0
    }
}
