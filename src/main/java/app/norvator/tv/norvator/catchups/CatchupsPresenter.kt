/*
 * Loads catch-ups from the data provider into the shared programmes view. Without a channel, one
 * list loads; with a channel, a date chooser picks the day and each choice reloads. Each load
 * disposes of the previous one, so only the latest request reaches the adapter, and onDetach ends
 * any load still running.
 */
package app.norvator.tv.norvator.catchups

import app.norvator.tv.norvator.abstract_programs.AbstractProgramsView
import app.norvator.tv.norvator.abstract_programs.AbstractProgramsViewPresenter
import app.norvator.tv.norvator.common.ui.tv.DateChooserAdapter
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Program
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalDate

/**
 * The catch-ups of the [owner]s (ids, comma separated) in [genre] (all when null), newest first; of
 * one channel ([channelName]) per day, the day chosen in the view's date chooser.
 */
class CatchupsPresenter(
    private val dp: DataProvider,
    private val view: AbstractProgramsView,
    private val channelName: String?,
    private val owner: String,
    private val genre: String?,
    private val onDetach: Maybe<Boolean>
) : AbstractProgramsViewPresenter<Program>() {

    /**
     * The running request: replaced by each load, and disposed both before the next one and on
     * detach.
     */
    private var loading: Disposable? = null

    override fun start() {
        onDetach.subscribe { loading?.dispose() }
        if (channelName == null) {
            load(null)
            return
        }
        // Counts back from today, one day for each day of the replay period: a period of 3 gives
        // today, yesterday and the day before, with index 0 being today.
        val days = (0 until dp.serverParams().replayPeriod()).map { LocalDate.now().minusDays(it) }
        view.setDateChooserModel(DateChooserAdapter(view.context, days), object : ResultListener<Int> {
            override fun give(model: Int) = load(days[model])
        })
        load(days[0])
    }

    private fun load(day: LocalDate?) {
        loading?.dispose()
        view.setInProgress(true)
        loading = dp.catchups().programs(owner, genre, channelName, day)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ programs ->
                view.setInProgress(false)
                view.recycler.adapter = CatchupsAdapter(programs)
            }, {
                view.setInProgress(false)
                view.setTextOnEmptyList(view.context.getString(R.string.catchups_load_error))
                // On error an empty adapter is set, so the empty-list text shows instead of the
                // previous day's programmes.
                view.recycler.adapter = CatchupsAdapter(emptyList())
            })
    }
}
