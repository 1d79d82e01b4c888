package app.norvator.tv.norvator.tv

import android.app.Activity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.tvguide.ChannelTabImpl
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/** Live TV: the channels of the chosen filters from the backend, each with the programme it airs now. */
class LiveTvPresenter(private val view: LiveTvView, private val activity: Activity) {

    private val dp = ExApplication.getDataProvider()
    private val channelTab = ChannelTabImpl(dp, false, true)
    private val ready = BehaviorSubject.create<Boolean>()
    private val disposables = CompositeDisposable()

    /** Emits once the first channel list is shown (the filters can be offered then). */
    fun tabsReady(): Observable<Boolean> = ready.take(1)

    /** Shows the channels of [filters] (all channels when none). */
    fun pushChannels(filters: List<Filter>) {
        disposables.clear()
        disposables.add(channelTab.channels(filters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ channels ->
                view.showChannels(channels)
                channels.forEach { loadNow(it) }
                ready.onNext(true)
            }, { view.showError() }))
    }

    private fun loadNow(channel: Channel) {
        val now = System.currentTimeMillis()
        disposables.add(dp.epg().programs(channel.langStationId, now, now + 1).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showNow(channel, it.firstOrNull()) }, { view.showNow(channel, null) }))
    }
}
