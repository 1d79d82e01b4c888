package app.norvator.tv.norvator.tvguide.epgSlider

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.ds.models.recording.URecordingsContainer
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import io.reactivex.Single
import org.joda.time.DateTime

/**
 * One slider card: [channel] and the [program] it airs at the time line's moment (null: none, or not
 * [loaded] yet). [play] plays the channel live (program null) or the programme from its start; [recordings]
 * are the user's recordings.
 */
class EpgSliderItemModel(
    private val channel: Channel,
    private val program: Program?,
    private val loaded: Boolean,
    private val now: Long,
    private val play: (Channel, Program?) -> Unit,
    private val recordings: Single<RecordingsContainer>
) {
    enum class ProgramKind { LIVE, REPLAY, FUTURE, EMPTY_EPG }

    fun showChannelInfo() = true
    fun hasProgramImage() = programKind() == ProgramKind.LIVE || !program?.cover.isNullOrEmpty()
    fun isNoEpgData() = loaded && program == null
    fun isChannelOnly() = program == null
    fun isActive() = channel.canUserPlayIt
    fun isReplayable() = program != null && channel.subscribeReplay != 0L && UProgram.isReplayable(program.flags)

    fun programKind(): ProgramKind = when {
        program == null -> ProgramKind.EMPTY_EPG
        program.startTime <= now && now < program.endTime -> ProgramKind.LIVE
        program.endTime <= now -> ProgramKind.REPLAY
        else -> ProgramKind.FUTURE
    }

    /** Play for what can be played now (live or a past programme), none for a future one. */
    fun actionIconRes(): Int = when (programKind()) {
        ProgramKind.FUTURE, ProgramKind.EMPTY_EPG -> 0   // the action acts on a programme only
        else -> android.R.drawable.ic_media_play
    }

    fun channelLogoUrl(): String? = channel.iconUrl
    fun channelId(): Long = channel.langStationId
    fun channelNumber(): Int = channel.number
    fun channelClickAction(): () -> Unit = { if (isActive()) play(channel, null) }
    fun defaultClickAction(): () -> Unit = channelClickAction()
    fun programInfo(): ProgramInfo? = program?.let { ProgramInfo(it) }

    inner class ProgramInfo(private val p: Program) {
        fun title(): String? = p.title
        fun subtitle(): String? = DateTime(p.startTime).toString("HH:mm") + " - " + DateTime(p.endTime).toString("HH:mm")
        fun isReminderSet() = UReminder.isSet(ExApplication.getDataProvider(), p.locId)
        fun hasProgress() = programKind() == ProgramKind.LIVE
        fun locId(): String = p.locId
        fun startTime(): Long = p.startTime
        fun endTime(): Long = p.endTime
        fun imageUrl(): String? = p.cover
        /** 0: not recorded; else recorded (1), its series recorded (2) or both (3). No recordings to be had: 0. */
        fun recordingState(): Single<Int> =
            recordings.map { URecordingsContainer.getRecordedType(p, it, ExApplication.getDataProvider()) }.onErrorReturnItem(0)

        /** Live: the channel; past and replayable: the programme; else nothing (the card's default). */
        fun onClickAction(): (() -> Any?)? = when {
            programKind() == ProgramKind.LIVE && isActive() -> { -> play(channel, null) }
            programKind() == ProgramKind.REPLAY && isReplayable() -> { -> play(channel, p) }
            else -> null
        }
    }
}
