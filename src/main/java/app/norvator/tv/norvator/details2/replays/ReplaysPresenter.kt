package app.norvator.tv.norvator.details2.replays

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

/**
 * Loads the replays of a channel: its programmes (from the EPG) that ended in the replay period (the
 * operator's, in days) and the day before it, newest first; those older than the period are listed from the earliest
 * programmes' position on. They can be played when the user's offer includes the channel's replays.
 */
class ReplaysPresenter(private val view: ReplaysContractView, private val dp: DataProvider, onDetach: Maybe<Boolean>) {
    private val disposables = CompositeDisposable()
    private var program: Program? = null
    private var channel: Channel? = null
    private var playerStatus: Subject<Boolean>? = null
    private var attached = false

    init {
        onDetach.subscribe { disposables.clear() }
    }

    fun bind(program: Program, channel: Channel, playerStatusSubject: Subject<Boolean>) {
        this.program = program
        this.channel = channel
        this.playerStatus = playerStatusSubject
        if (attached) load()
    }

    /** Loads once the view is attached and bound (either may come first). */
    fun attach() {
        attached = true
        load()
    }

    private fun load() {
        disposables.clear()
        val channel = channel ?: return
        val now = System.currentTimeMillis()
        val periodStart = now - TimeUnit.DAYS.toMillis(dp.serverParams().replayPeriod().toLong())
        disposables.add(dp.epg().programs(channel.langStationId, periodStart - TimeUnit.DAYS.toMillis(1), now)
            .map { list -> list.filter { it.endTime <= now }.sortedByDescending { it.startTime } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val earliest = list.indexOfFirst { it.startTime < periodStart }
                view.showPrograms(list, channel, channel.subscribeReplay != 0L, if (earliest < 0) list.size else earliest)
            }, { view.showPrograms(emptyList(), channel, false, 0) }))
        playerStatus?.let { disposables.add(it.subscribe { playing -> view.setProgramPlayingStatus(playing) }) }
    }

    fun detach() {
        attached = false
        disposables.clear()
    }
}
