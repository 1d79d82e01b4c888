/*
 * Static helpers for recordings. They encode recordings as a compact id string, find recordings by
 * stop marker, total recorded time, test a watched bit in the flag, and pair recordings or series
 * with programs. Station comparisons first pass both ids through
 * UChannel.stationIdFromLangStationId. Program matching is delegated to UProgram predicates.
 */
package app.norvator.tv.norvator.ds.models.recording

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object URecording {
    /**
     * Bit mask checked against Recording.flag by isWatched.
     */
    private var FLAG_WATCHED = 2
    @JvmField
    var dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("MMMM, yyyy")

    /**
     * Builds "stationId,startSeconds" entries separated by '!'.
     */
    @JvmStatic
    fun getAsIdList(recordings: List<Recording>?): String {
        if (recordings.isNullOrEmpty()) return ""
        return StringBuilder().apply {
            recordings.forEach {
                // Destructuring takes the first two components of Recording, which are used here
                // as station id and start time in milliseconds.
                val (stationId, startTime) = it
                append(stationId)
                append(",")
                // Integer division turns milliseconds into whole seconds. For example, recordings
                // (5, 60000) and (7, 120000) produce "5,60!7,120".
                append(startTime / 1000)
                append("!")
            }
            // Drops the trailing '!'. The list is non-empty at this point, so at least one entry
            // was appended.
            if (length > 0) deleteCharAt(length - 1)
        }.toString()
    }

    @JvmStatic
    fun findRecordingByStopMarker(
        stopMarker: RecordingStopMarker,
        recordings: List<Recording>
    ): Recording? {
        // The first recording is returned whose normalized station id equals the marker's and
        // whose start time matches exactly.
        recordings.forEach {
            if (UChannel.stationIdFromLangStationId(it.langStationId) ==
                UChannel.stationIdFromLangStationId(stopMarker.stationId) && it.startTime == stopMarker.startTime
            ) return it
        }
        return null
    }

    /**
     * Durations are summed in milliseconds and then truncated to seconds. For example, one
     * recording spanning 0 to 90500 ms gives 90.
     */
    @JvmStatic
    fun getUsedTimeInSeconds(recordings: List<Recording>) =
        recordings.sumOf { it.endTime - it.startTime } / TimeUnit.SECONDS.toMillis(1)

    @JvmStatic
    fun isWatched(r: Recording): Boolean {
        // Infix and binds tighter than !=, so this tests the FLAG_WATCHED bit. A flag of 3 counts
        // as watched, while a flag of 1 does not.
        return r.flag and FLAG_WATCHED != 0
    }

    @JvmStatic
    fun getProgramMatchedForRecording(recording: Recording, programs: List<Program>?) =
        programs?.find { UProgram.isProgramForThatRecording(it, recording) }

    @JvmStatic
    fun getRecordingMatchedForProgram(recordings: List<Recording>?, program: Program) =
        recordings?.find { UProgram.isProgramForThatRecording(program, it) }

    @JvmStatic
    fun getProgram(
        recording: LpvrRecording,
        programs: List<Program>?,
        channelName: String
    ): Program? = programs?.find { UProgram.isProgramForThatLpvr(it, recording, channelName) }

    /**
     * Only programs that start strictly after the current time at the moment of the call are kept.
     */
    @JvmStatic
    fun getProgramsForSeries(series: SeriesRecording, programs: List<Program>) =
        programs.filter { it.seriesId == series.id && it.startTime > System.currentTimeMillis() }
}
