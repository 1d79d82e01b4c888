/*
 * Loads one tab's list off the main thread and hands it to the view as a RecyclerAdapter with an
 * empty-state message. setup sets the arguments Bundle, update merges into it, and either one
 * reloads. load picks the source from the pvr and tab keys. Every subscription is dropped when the
 * detach Maybe emits.
 */
package app.norvator.tv.norvator.pvr.overview

import android.content.Context
import android.os.Bundle
import app.norvator.tv.norvator.ds.models.recording.URecordingsContainer
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.pvr.PvrVariant
import app.norvator.tv.norvator.tv.adapters.RecyclerAdapter
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R
import org.joda.time.DateTime

/**
 * A recordings page: from its arguments (recorder, tab, filters, PIN given) it loads the recordings of its
 * tab and hands them to the page's list. nPVR: the recorded programmes (adult ones only in the adult tab,
 * once the PIN was given) or the recorded series (a click asks to unschedule); LPVR: the box's recordings
 * or its recurring recordings. Filters keep the recordings of the chosen channels.
 */
class RecordingsPresenterImpl(
    private val dp: DataProvider,
    private val context: Context,
    private val view: RecordingsContract.RecordingsViewContract,
    detach: Maybe<Boolean>
) : RecordingsContract.RecordingsPresenter {

    private val disposables = CompositeDisposable()
    private var arguments = Bundle()

    init {
        // The detach signal clears every subscription added so far, this one included.
        disposables.add(detach.subscribe { disposables.clear() })
    }

    override fun setup(bundle: Bundle) {
        arguments = Bundle(bundle)
        reload()
    }

    override fun update(bundle: Bundle) {
        // Merges rather than replaces: keys missing from the new bundle keep their earlier values.
        arguments.putAll(bundle)
        reload()
    }

    override fun reload() {
        view.showProgress(true)
        disposables.add(load().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (message, items) ->
                view.showProgress(false)
                // The pair's first element is the string resource shown when the list is empty;
                // the second holds the items.
                view.setupRecyclerView(message, RecyclerAdapter(items))
            }, { view.showError() }))
    }

    /**
     * A missing tab means ALL_RECORDINGS; a name that is no TabType makes valueOf throw
     * IllegalArgumentException.
     */
    private fun tab() = OverviewContract.TabType.valueOf(arguments.getString(ARG_TAB, OverviewContract.TabType.ALL_RECORDINGS.name))

    /** The chosen channels' filters; none chosen: all channels. */
    private fun channels(): List<Filter> = arguments.getParcelableArrayList<Filter>(ARG_FILTERS).orEmpty()

    /**
     * A recording passes when no filter is chosen or a chosen filter matches its station id or
     * channel title; LPVR entries are matched by title only, with -1 as id, and nPVR programmes by
     * station id.
     */
    private fun ofChannel(stationId: Long, title: String) =
        channels().let { chosen -> chosen.isEmpty() || chosen.any { it.id == stationId.toString() || it.name == title } }

    private fun load(): Single<Pair<Int, List<RecyclerAdapter.Item>>> {
        val tab = tab()
        if (arguments.getString(ARG_PVR) == PvrVariant.LPVR.type) {
            val lpvr = LpvrRecordingsProvider.create(dp, null)
            // LPVR has no series or adult lists: the SERIES tab shows recurring recordings, and
            // every other tab, ADULTS included, shows all of the box's recordings.
            return if (tab == OverviewContract.TabType.SERIES) {
                lpvr.getRecurringRecordings().map { list ->
                    R.string.recordings_empty to list.filter { ofChannel(-1, it.channelTitle) }.map {
                        // Shows the channel as title, with the weekday and time of the first
                        // recording and the interval, e.g. "Monday 20:15".
                        RecyclerAdapter.Item(it.channelTitle, context.getString(R.string.recurring_recording_time,
                            DateTime(it.initialTime).toString("EEEE HH:mm"), it.interval))
                    }
                }
            } else {
                lpvr.getRecordings().map { list ->
                    R.string.recordings_empty to list.filter { ofChannel(-1, it.channelTitle) }.map { RecyclerAdapter.Item(it.title, it.channelTitle + ", " + date(it.startTime)) }
                }
            }
        }
        val npvr = NpvrManager.create(dp, null)
        if (tab == OverviewContract.TabType.SERIES) {
            return npvr.getRecordings().map { container ->
                R.string.recordings_empty to container.series.map { series ->
                    val episodes = URecordingsContainer.getRecordingsMatchedToSeriesId(container.recordings, series.id).size
                    RecyclerAdapter.Item(series.title, context.getString(R.string.series_episodes, episodes),
                        Runnable { view.showUnscheduleSeriesDialog(series.id) })
                }
            }
        }
        // Without an accepted PIN the adult tab loads nothing and shows the PIN-required message
        // instead.
        if (tab == OverviewContract.TabType.ADULTS && !arguments.getBoolean(ARG_PIN_ACCEPTED)) {
            return Single.just(R.string.recordings_pin_required to emptyList())
        }
        // Adult programmes go only to ADULTS and the rest only to the other tabs; then the channel
        // filter applies and the latest start time comes first.
        return npvr.getRecordedPrograms().map { programs ->
            R.string.recordings_empty to programs.filter { isAdult(it) == (tab == OverviewContract.TabType.ADULTS) }
                .filter { ofChannel(it.stationId, "") }
                .sortedByDescending { it.startTime }
                .map { RecyclerAdapter.Item(it.title, date(it.startTime)) }
        }
    }

    /**
     * Day, month and time, e.g. "5. 3. 20:15".
     */
    private fun date(time: Long) = DateTime(time).toString("d. M. HH:mm")

    companion object {
        const val ARG_PVR = "pvr"
        const val ARG_TAB = "recordingsTab"
        const val ARG_FILTERS = "filters"
        const val ARG_PIN_ACCEPTED = "pinAccepted"

        // Splits genres on ", " and compares ignoring case: "Drama, Adult" counts as adult, while
        // "Adults" or "Drama,Adult" do not.
        @JvmStatic
        fun isAdult(program: Program) = program.genres.split(", ").any { it.equals("adult", true) }

        @JvmStatic
        fun create(dp: DataProvider, context: Context, view: RecordingsContract.RecordingsViewContract, detach: Maybe<Boolean>):
            RecordingsContract.RecordingsPresenter = RecordingsPresenterImpl(dp, context, view, detach)
    }
}
