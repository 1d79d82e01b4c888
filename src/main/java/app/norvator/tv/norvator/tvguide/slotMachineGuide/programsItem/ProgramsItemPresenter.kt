package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.LocalDate

/** Loads a column's programmes: the channel's EPG of the day of the column's moment; none (or a failure) is the empty view. */
class ProgramsItemPresenter(
    private val view: ProgramsItemContract.View,
    private val dp: DataProvider,
    onDetach: Maybe<Boolean>
) {
    private var loading: Disposable? = null

    init {
        onDetach.subscribe { loading?.dispose() }
    }

    /** Shows the programmes of [channel] on the day of [timestamp], centred at [rowIndex] (a moment; 0: none). */
    fun bind(channel: Channel, rowIndex: Long, timestamp: Long) {
        loading?.dispose()
        view.hideEmptyView()
        view.showLoading()
        val day = LocalDate(timestamp)
        loading = dp.epg().programs(channel.langStationId, day.toDateTimeAtStartOfDay().millis, day.plusDays(1).toDateTimeAtStartOfDay().millis)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ programs ->
                view.hideLoading()
                if (programs.isEmpty()) view.showEmptyView() else view.showPrograms(programs, rowIndex, channel)
            }, {
                view.hideLoading()
                view.showEmptyView()
            })
    }
}
