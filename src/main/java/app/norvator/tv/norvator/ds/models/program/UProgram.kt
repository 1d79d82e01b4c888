/*
 * Helpers over programmes and recordings: splitting locId into station and times, testing the
 * replay bit, working out when a network recording expires and matching programmes to recordings.
 * Station comparisons pass both sides through UChannel.stationIdFromLangStationId first.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import java.util.concurrent.TimeUnit

/** Legacy programme helpers: locId parts, replay flag, recording matches and NPVR expiry. */
object UProgram {
    /**
     * Bit 11 of the flags; e.g. flags 2050 (2048 + 2) test replayable, flags 2 do not.
     */
    private const val FLAG_REPLAYABLE = 2048L

    /** locId is "stationId,startSec,endSec". */
    private fun locIdPart(locId: String, index: Int): Long =
        locId.split(',').getOrNull(index)?.trim()?.toLongOrNull() ?: 0L

    /**
     * A missing or non-numeric part gives 0; e.g. "12,100,160" gives station 12, start 100000 ms
     * and end 160000 ms, while "12,100" gives end 0.
     */
    @JvmStatic
    fun crackLocIdForStationId(locId: String): Long = locIdPart(locId, 0)

    @JvmStatic
    fun crackLocIdForStartTime(locId: String): Long = TimeUnit.SECONDS.toMillis(locIdPart(locId, 1))

    @JvmStatic
    fun crackLocIdForEndTime(locId: String): Long = TimeUnit.SECONDS.toMillis(locIdPart(locId, 2))

    @JvmStatic
    fun isReplayable(flags: Long): Boolean = flags and FLAG_REPLAYABLE != 0L

    /** A station group's own expiry (days) wins over the general one (ms). */
    @JvmStatic
    fun getNpvrExpirationTimeInMs(stationId: Long, start: Long, stationGroups: List<StationGroup>, expMs: Long): Long {
        val sid = UChannel.stationIdFromLangStationId(stationId).toLong()
        // Only a group that contains the station and has a positive expiry counts, and the first
        // such group wins; otherwise expMs is added.
        val groupDays = stationGroups.firstOrNull { it.hasStation(sid) && it.npvrExpirationTime > 0 }?.npvrExpirationTime
        // e.g. a group expiry of 7 adds 604800000 ms to start.
        return start + (groupDays?.let { TimeUnit.DAYS.toMillis(it) } ?: expMs)
    }

    /** The recording expires within a day. */
    @JvmStatic
    fun isLastChance(recording: Recording, stationGroups: List<StationGroup>, container: RecordingsContainer): Boolean {
        // Negative once the expiry time has passed.
        val left = getNpvrExpirationTimeInMs(recording.langStationId, recording.startTime, stationGroups,
            container.expirationTimeInMilliseconds) - System.currentTimeMillis()
        // An already expired recording (left of 0 or less) or one with more than 86400000 ms left
        // is not a last chance.
        return left in 1..TimeUnit.DAYS.toMillis(1)
    }

    @JvmStatic
    fun isProgramForThatRecording(program: Program, recording: Recording): Boolean =
        program.startTime == recording.startTime &&
            UChannel.stationIdFromLangStationId(program.stationId) == UChannel.stationIdFromLangStationId(recording.langStationId)

    /**
     * Matches by channel title text, not by station id, unlike isProgramForThatRecording.
     */
    @JvmStatic
    fun isProgramForThatLpvr(program: Program, recording: LpvrRecording, channelName: String): Boolean =
        program.startTime == recording.startTime && channelName == recording.channelTitle

    @JvmStatic
    fun isRecorded(program: Program, recordings: List<Recording>?): Boolean =
        recordings?.any { isProgramForThatRecording(program, it) } ?: false

    /**
     * A seriesId of 0 or below never matches, even if a series recording has that id.
     */
    @JvmStatic
    fun isSeriesRecorded(program: Program, seriesRecordings: List<SeriesRecording>?): Boolean =
        program.seriesId > 0 && seriesRecordings?.any { it.id == program.seriesId } ?: false
}
