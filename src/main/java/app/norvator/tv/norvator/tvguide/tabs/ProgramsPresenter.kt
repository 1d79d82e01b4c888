/*
 * Drives one channel's programme tab. load fetches the chosen day's EPG and, on a network PVR, the
 * recorded programmes, zips the two, keeps the recorded keys and fills the adapter on the main
 * thread. The adapter calls back into actionOf and run, which choose each programme's action from
 * the current time, the channel's play rights, the replay repository and the recorded set. A
 * scroll position restored from saved state takes precedence over the programme airing now.
 */
package app.norvator.tv.norvator.tvguide.tabs

import android.content.Intent
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabsContract
import app.norvator.tv.norvator.ds.constants.BroadcastActions
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.PlaybackIntents
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.pvr.PvrReceiverFilters
import app.norvator.tv.norvator.replay.ReplayRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalDate

/**
 * A channel's programme page: the channel's EPG of the chosen day, scrolled to what airs now; each programme's action (play live, play the replay, record or
 * cancel the recording of a coming programme on the network PVR); the
 * channel's favourite flag at the backend.
 */
class ProgramsPresenter(
    private val dp: DataProvider,
    private val view: ChannelTabsContract.View,
    private var channel: Channel,
    onDetach: Single<Boolean>,
    private val npvrManager: NpvrManager,
    private val lpvrRecordingsProvider: LpvrRecordingsProvider,
    private val replayRepository: ReplayRepository
) : ChannelTabsContract.Presenter, ProgramsAdapter.Actions {

    private val adapter = ProgramsAdapter(this)
    private var date = 0L
    /**
     * A position restored before the programmes arrived; -1 when there is none.
     */
    private var pendingScroll = -1
    /** The recorded programmes (station, start) of the user's network PVR. */
    private var recorded: Set<Pair<Long, Long>> = emptySet()
    private var loading: Disposable? = null

    init {
        onDetach.doOnSuccess { loading?.dispose() }.subscribe()
    }

    override fun loadForDate(date: Long) {
        this.date = date
        // A pending load for an earlier date is cancelled so its result cannot overwrite the newer
        // day.
        loading?.dispose()
        // The view is notified on success and on failure alike, since show has already filled the
        // adapter with the programmes or with an empty list.
        loading = load().subscribe({ view.notifyProgramsListChanged() }, { view.notifyProgramsListChanged() })
    }

    private fun load(): Completable {
        view.isLoading(true)
        val day = LocalDate(date)
        // A failed recordings request falls back to no recordings, so the programmes still show,
        // only without a recorded state.
        val recordings = if (PvrReceiverFilters.isNpvr(dp)) npvrManager.getRecordedPrograms().onErrorReturnItem(emptyList())
        else Single.just(emptyList<Program>())
        return dp.epg().programs(channel.langStationId, day.toDateTimeAtStartOfDay().millis, day.plusDays(1).toDateTimeAtStartOfDay().millis)
            .zipWith(recordings) { programs, recorded ->
                this.recorded = recorded.map { it.stationId to it.startTime }.toSet()
                programs
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { show(it) }
            .doOnError { show(emptyList()) }
            .ignoreElement()
    }

    private fun show(programs: List<Program>) {
        adapter.setPrograms(programs)
        view.isLoading(false)
        if (programs.isEmpty()) view.setEmptyText()
        val now = adapter.positionAt(System.currentTimeMillis())
        when {
            // A restored position takes precedence over the live programme but is used only once.
            // After that, reloads scroll to what airs now again.
            pendingScroll >= 0 -> view.setScrollPosition(pendingScroll)
            now >= 0 -> view.setScrollPosition(now)
        }
        pendingScroll = -1
    }

    override fun setDate(date: Long) {
        if (date != this.date) loadForDate(date)
    }

    override fun refreshChannel(channel: Channel) {
        this.channel = channel
        loadForDate(date)
    }

    override fun restoreScrollPosition(position: Int) {
        pendingScroll = position
        // Scrolls now and again after the next load, since the list may still be empty or about to
        // be replaced.
        view.setScrollPosition(position)
    }

    override fun setFavourite(channel: Channel, favourite: Boolean): Single<List<String>> =
        dp.channels().setFavourite(channel, favourite).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The channel's favourite flag becomes whether the list the backend returned
                // contains the channel's title.
                channel.favourite = it.contains(channel.title)
                LocalBroadcastManager.getInstance(dp.context).sendBroadcast(Intent(BroadcastActions.FAVOURITES_CHANGED))
            }

    /** Reminders and recordings change what the programmes show: the day is loaded again. */
    override fun reloadReminders(): Completable = load().onErrorComplete()

    override fun reloadRecordings(): Completable = load().onErrorComplete()

    override fun getAdapter(): ProgramsAdapter = adapter

    override fun actionOf(program: Program): String? {
        val now = System.currentTimeMillis()
        return when {
            // Live takes precedence over replay, and replay over recording. A programme airing now
            // on a playable channel with a stream gets play even if it is also replayable.
            program.startTime <= now && now < program.endTime && channel.canUserPlayIt && channel.hasStream ->
                dp.context.getString(R.string.program_action_play)
            replayRepository.isReplayable(program, channel) -> dp.context.getString(R.string.program_action_replay)
            // Only future programmes on a network PVR get a recording action. The label switches
            // to cancel when the recorded set holds the programme.
            program.startTime > now && PvrReceiverFilters.isNpvr(dp) -> dp.context.getString(
                if (isRecorded(program)) R.string.program_action_cancel_recording else R.string.program_action_record)
            else -> null
        }
    }

    override fun run(program: Program) {
        val now = System.currentTimeMillis()
        // The live check matches the one in actionOf. A future programme goes to the recording
        // path, and anything else to the replay repository.
        if (program.startTime <= now && now < program.endTime && channel.canUserPlayIt && channel.hasStream) {
            val host = (view as android.view.View).context
            host.startActivity(PlaybackIntents.createIntent(host, channel))
        } else if (program.startTime > now) {
            (if (isRecorded(program)) npvrManager.cancel(program) else npvrManager.record(program))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { Toast.makeText(dp.context, R.string.recording_error_reason_unknown, Toast.LENGTH_LONG).show() })
        } else {
            replayRepository.play(program, channel)
        }
    }

    private fun isRecorded(program: Program) = (program.stationId to program.startTime) in recorded
}
