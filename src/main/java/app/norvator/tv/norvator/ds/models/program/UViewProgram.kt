/*
 * Turns Program, Recording and LpvrRecording data into display text: live and recording labels,
 * durations, season and episode prefixes, availability countdowns, start dates and sized cover
 * image URLs. The object holds no state of its own, but most functions read the system clock, so
 * the same input can give different text over time. The three availability functions work the same
 * way. Each takes a Joda Duration and shows whole days, or whole hours when less than one day is
 * left, and uses that count to pick a plural resource. Cover URLs get a size segment inserted
 * before their last path element, and the channel icon is used when a program has no cover.
 */
package app.norvator.tv.norvator.ds.models.program

import android.app.Activity
import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.DeviceScreen
import app.norvator.tv.norvator.ds.utils.DateFormats
import app.norvator.tv.norvator.ds.models.channel.UViewChannel
import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import nl.streamgroup.skylinkcz.R
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.format.PeriodFormatterBuilder
import java.util.concurrent.TimeUnit

/**
 * Util object for Program data model.
 */
object UViewProgram {

    /**
     * @return Program label for [Program].
     */
    @JvmStatic
    fun getProgramLabel(activity: Activity, program: Program): String {
        // A program is live only strictly between start and end, so at the exact start or end
        // millisecond the label is empty.
        val currentMillis = System.currentTimeMillis()
        return when {
            //Program is live
            program.startTime < currentMillis && program.endTime > currentMillis ->
                activity.getString(R.string.live)
            else -> ""
        }
    }

    /**
     * @return Recording label for [Recording]
     */
    @JvmStatic
    fun getRecordingLabel(
        recording: Recording,
        stationGroups: List<StationGroup>,
        endOverlapInMs: Long,
        recordingsContainer: RecordingsContainer
    ): Int = when {
        // The order of these cases matters: a recording still inside its end time plus overlap is
        // scheduled even if it would also count as last-chance or unwatched. For example, endTime
        // 10:00 with a 5-minute overlap at 10:03 gives scheduled. The result is a string resource
        // id, and 0 means no label.
        recording.endTime + endOverlapInMs > System.currentTimeMillis() -> R.string.scheduled
        UProgram.isLastChance(recording, stationGroups, recordingsContainer) -> R.string.old_movie_text
        !URecording.isWatched(recording) -> R.string.unwatched
        else -> 0
    }

    /**
     * @return Recording label for [LpvrRecording]
     */
    @JvmStatic
    fun getRecordingLabel(lpvrRecording: LpvrRecording): Int = when {
        // Unlike the other overload, this adds no overlap and uses >=, so a recording ending
        // exactly now still counts as scheduled.
        lpvrRecording.endTime >= System.currentTimeMillis() -> R.string.scheduled
        !lpvrRecording.isWatched -> R.string.unwatched
        else -> 0
    }

    /**
     * @return Formatted program duration in hours and minutes
     */
    @JvmStatic
    fun getProgramDuration(program: Program, context: Context): String {
        // Integer division drops partial minutes, and the period splits the minutes into hours and
        // minutes. For example, 5,700,000 ms gives 95 minutes, printed as 1 with the hour suffix
        // and then 35 with the minute suffix. A zero hour field is not printed, so 45 minutes
        // shows only minutes.
        return PeriodFormatterBuilder()
            .appendHours()
            .appendSuffix(context.getString(R.string.hour_suffix))
            .appendMinutes()
            .appendSuffix(context.getString(R.string.minutes_suffix))
            .toFormatter()
            .print(
                Duration.standardMinutes(program.duration / TimeUnit.MINUTES.toMillis(1)).toPeriod()
            )
    }

    /**
     * @return Season and Episode labels
     */
    @JvmStatic
    fun getSeasonAndEpisodeLabel(program: Program, context: Context): String {
        // The labels are joined with no separator, and the numbers are printed as they are,
        // including 0.
        val seasonLabel = "${context.getString(R.string.season_short)}${program.seasonNumber}"
        val episodeLabel = "${context.getString(R.string.episode_short)}${program.episodeNumber}"
        return "$seasonLabel$episodeLabel"
    }

    /**
     * @param forceDisplaySeasonAndEpisodeLabel Shows season and episode labels regardless of the setting
     * @return Program title with season and episode labels
     */
    @JvmStatic
    fun getProgramTitleWithSeasonAndEpisodeIfAvailable(
        program: Program,
        context: Context,
        forceDisplaySeasonAndEpisodeLabel:
        Boolean = false
    ): String {
        with(StringBuilder()) {
            // The non-short-circuit `or` means the settings are read even when the prefix is
            // forced.
            if (ExApplication.getDataProvider().settings().shouldDisplaySeasonAndEpisodeLabel() or forceDisplaySeasonAndEpisodeLabel) {
                appendSeasonAndEpisodeLabel(this, program, context)
            }
            append(program.title)
            return toString()
        }
    }

    /**
     * Both numbers must be positive for the full prefix; a season of exactly 0 with a positive
     * episode gives an episode-only prefix. Any other combination adds nothing. For example,
     * season 2 and episode 5 give the season/episode label, " - ", and then the title.
     */
    private fun appendSeasonAndEpisodeLabel(sb: StringBuilder, program: Program, context: Context) {
        when {
            program.seasonNumber > 0 && program.episodeNumber > 0 ->
                sb.append("${getSeasonAndEpisodeLabel(program, context)} - ")
            program.seasonNumber == 0 && program.episodeNumber > 0 ->
                sb.append("${context.getString(R.string.episode_short)}${program.episodeNumber} - ")
        }
    }

    /**
     * @return Catchup availability string for [Program]
     */
    @JvmStatic
    fun getReplayAvailability(program: Program, context: Context, replayAvailabilityInDays: Int): String {
        // The replay window ends replayAvailabilityInDays after the program ends; wrapping it in a
        // Duration and reading millis gives back the same number.
        val currentTime = System.currentTimeMillis()
        val expirationTime = Duration(
            program.endTime + TimeUnit.DAYS.toMillis(replayAvailabilityInDays.toLong())
        ).millis
        // standardDays truncates, so 30 hours left shows as 1 day, and 5 hours left takes the
        // hours branch.
        val availability = Duration(expirationTime - currentTime)
        return StringBuilder()
            .append("${context.getString(R.string.available).capitalize()} ")
            .apply {
                // Fewer than 24 whole hours left shows hours; the same count picks the plural form
                // and is appended before it.
                if (availability.standardDays.toInt() == 0) {
                    context.resources.getQuantityString(
                        R.plurals.hours_available,
                        availability.standardHours.toInt()
                    ).also {
                        append(availability.standardHours)
                        append(" $it")
                    }
                } else {
                    context.resources.getQuantityString(
                        R.plurals.days_available,
                        availability.standardDays.toInt()
                    ).also {
                        append(availability.standardDays)
                        append(" $it")
                    }
                }
            }.toString()
    }

    /**
     * @return PVR availability string for a recording
     */
    @JvmStatic
    fun getPvrAvailability(
        stationId: Long,
        recordingStartTime: Long,
        stationGroups: List<StationGroup>,
        expirationTimeInMilliseconds: Long,
        context: Context
    ): String {
        // The expiry instant comes from UProgram using the station, the recording start and the
        // station groups, not from the passed expiration value directly.
        val expirationTimeInMs =
            UProgram.getNpvrExpirationTimeInMs(
                stationId,
                recordingStartTime,
                stationGroups,
                expirationTimeInMilliseconds
            )
        // The two-instant constructor measures from now until expiry.
        val availability = Duration(System.currentTimeMillis(), expirationTimeInMs)
        return StringBuilder()
            .append("${context.getString(R.string.available).capitalize()} ")
            .apply {
                if (availability.standardDays.toInt() == 0) {
                    context.resources.getQuantityString(
                        R.plurals.hours_available,
                        availability.standardHours.toInt()
                    ).also {
                        append(availability.standardHours)
                        append(" $it")
                    }
                } else {
                    context.resources.getQuantityString(
                        R.plurals.days_available,
                        availability.standardDays.toInt()
                    ).also {
                        append(availability.standardDays)
                        append(" $it")
                    }
                }
            }.toString()
    }

    /**
     * @return Time until future programs will be available for playback
     */
    @JvmStatic
    fun getFutureProgramAvailability(program: Program, context: Context): String {
        // Counts down to the program start, not to an expiry, with the same days-or-hours choice
        // as the other availability texts.
        val currentTime = System.currentTimeMillis()
        val expirationTime = Duration(program.startTime - currentTime)
        return StringBuilder()
            .append("${context.getString(R.string.available_in).capitalize()} ")
            .apply {
                if (expirationTime.standardDays.toInt() == 0) {
                    context.resources.getQuantityString(
                        R.plurals.hours_available,
                        expirationTime.standardHours.toInt()
                    ).also {
                        append(expirationTime.standardHours)
                        append(" $it")
                    }
                } else {
                    context.resources.getQuantityString(
                        R.plurals.days_available,
                        expirationTime.standardDays.toInt()
                    ).also {
                        append(expirationTime.standardDays)
                        append(" $it")
                    }
                }
            }.toString()
    }

    /**
     * The start millis become a LocalDate in the default time zone before DeviceScreen formats the
     * day name, which is then capitalized.
     */
    @JvmStatic
    fun getStartDateString(program: Program, context: Context): CharSequence =
        DeviceScreen.getDateNameString(
            context,
            LocalDate(program.startTime),
            DateFormats.SIMPLE_DATE_DAY_FORMAT
        ).capitalize()


    /**
     * Portrait covers use the 208x308 size and landscape covers use 260x145.
     */
    @JvmStatic
    fun getProgramCover(cover: String, usePortrait: Boolean): String {
        return addResolutionToCover(cover, if (usePortrait) "208x308" else "260x145")
    }

    /**
     * Inserts the size as a new path segment right after the last slash, so "images/a.jpg" with
     * 260x145 becomes "images/260x145/a.jpg". A cover with no slash, or one ending in a slash,
     * gives an empty string.
     */
    private fun addResolutionToCover(cover: String, resolution: String): String {
        if (cover.contains("/") && !cover.endsWith("/")) {
            return StringBuilder(cover).apply {
                insert(lastIndexOf("/") + 1, "$resolution/")
            }.toString()
        }
        return ""
    }

    /**
     * Hero covers always use the fixed 447x251 size.
     */
    @JvmStatic
    fun getProgramHeroCover(cover: String) = addResolutionToCover(cover, "447x251")

    @JvmStatic
    fun getProgramCoverWithFallBacks(cover: String, channel: Channel): String =
        getProgramCoverWithFallBacks(cover, channel.iconUrl)

    /**
     * Only an empty cover falls back to the channel icon. A non-empty cover is always sized as
     * landscape and can still come back empty if addResolutionToCover rejects it.
     */
    @JvmStatic
    fun getProgramCoverWithFallBacks(cover: String, channelIconUrl: String): String {
        val programCover = cover.ifEmpty { null }
        return if (programCover != null) {
            getProgramCover(programCover, false)
        } else {
            UViewChannel.getUrlToImageForChannel(channelIconUrl)
        }
    }

    /**
     * Maps the recurrence codes to localized text, and any other code gives null.
     */
    @JvmStatic
    fun getRecurringRecordingsIntervalAsString(context: Context, interval: String): String? {
        return when (interval) {
            "DAY" -> context.getString(R.string.lpvr_daily)
            "DAY_MON_FRI" -> context.getString(R.string.lpvr_mon_to_fri)
            "WEEK" -> context.getString(R.string.lpvr_weekly)
            else -> null
        }
    }
}
