/*
 * Holds a recordings overview screen's state in LiveData. A subclass supplies loadOverview; each
 * init or refresh runs it on the IO scheduler, then on the main thread sets the footer figures,
 * the tabs with one arguments Bundle each, and the load state. Filters and the accepted PIN are
 * copied into every tab's Bundle, so changing either rebuilds all bundles and posts an UPDATE. The
 * PIN flow needs isPinRequired before onPinResult, since only the first records which tab asked.
 */
package app.norvator.tv.norvator.pvr.overview

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ds.models.view_resources.Resource
import app.norvator.tv.norvator.ds.models.view_resources.ViewState
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R

/**
 * What both recorders' overviews share: loading the tabs and the storage figures ([loadOverview]), the
 * tabs' arguments (kind of recorder, tab, filters, PIN given), the PIN of the adult tab, and the messages.
 */
abstract class BaseOverviewViewModel : ViewModel(), OverviewContract.OverviewPresenter {

    /** What one load found: the tabs to show (none: the empty state) and the recorder's space in seconds. */
    class Overview(val tabs: List<OverviewContract.TabType>, val total: Long, val used: Long)

    /**
     * Set by init; createFilterSource called before init throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var dp: DataProvider
    private val loadState = MutableLiveData<Resource<Unit>>()
    private val stateUpdates = MutableLiveData<OverviewContract.StateUpdate>()
    private val messages = MutableLiveData<String>()
    private val selectedTab = MutableLiveData<Int>()
    private val footerState = FooterState()
    private val disposables = CompositeDisposable()
    private var tabs: List<Pair<OverviewContract.TabType, Bundle>> = emptyList()
    private var filters = ArrayList<Filter>()
    private var pinAccepted = false
    /**
     * Position of the last tab that asked for the PIN; it stays -1 until then, a value the view
     * reads from selectedTab as closing the screen.
     */
    private var pinTab = -1

    /** The recorder's kind, as the pages read it from their arguments ("npvr" or "lpvr"). */
    protected abstract val pvrType: String

    protected abstract fun loadOverview(): Single<Overview>

    override fun init(dataProvider: DataProvider) {
        dp = dataProvider
        load()
    }

    override fun refresh() = load()

    private fun load() {
        loadState.value = Resource(ViewState.LOADING)
        disposables.add(loadOverview().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(it) }, { error ->
                messages.value = if (error is LpvrRecordingsProvider.BoxUnavailableException) {
                    dp.context.getString(R.string.lpvr_box_unavailable)
                } else ""
                // Only the box's refusal changes the load state, to EMPTY; any other error posts
                // an empty message, which the contract treats as an unknown error.
                if (error is LpvrRecordingsProvider.BoxUnavailableException) loadState.value = Resource(ViewState.EMPTY)
            }))
    }

    private fun onLoaded(overview: Overview) {
        // Clamped at zero: total 3600 and used 4000 give 0 available, not -400.
        footerState.available = maxOf(overview.total - overview.used, 0)
        footerState.used = overview.used
        if (overview.tabs.isEmpty()) {
            loadState.value = Resource(ViewState.EMPTY)
            return
        }
        // Compares tab types only: a first load or a different set of tabs builds fresh bundles,
        // while an unchanged set keeps its bundles.
        val changed = tabs.map { it.first } != overview.tabs
        val hadTabs = tabs.isNotEmpty()
        if (changed) tabs = overview.tabs.map { it to arguments(it) }
        // The first populated load posts no StateUpdate, only POPULATED; INITIALISATION goes out
        // only when an already shown set of tabs changes.
        if (changed && hadTabs) stateUpdates.value = OverviewContract.StateUpdate(OverviewContract.StateUpdate.Type.INITIALISATION, tabs)
        loadState.value = Resource(ViewState.POPULATED, Unit)
    }

    private fun arguments(tab: OverviewContract.TabType) = Bundle().apply {
        putString(RecordingsPresenterImpl.ARG_PVR, pvrType)
        putString(RecordingsPresenterImpl.ARG_TAB, tab.name)
        // Copies the list, so each Bundle holds its own snapshot of the filters.
        putParcelableArrayList(RecordingsPresenterImpl.ARG_FILTERS, ArrayList(filters))
        putBoolean(RecordingsPresenterImpl.ARG_PIN_ACCEPTED, pinAccepted)
    }

    private fun updateTabs() {
        tabs = tabs.map { it.first to arguments(it.first) }
        stateUpdates.value = OverviewContract.StateUpdate(OverviewContract.StateUpdate.Type.UPDATE, tabs)
    }

    override fun getLoadState(): LiveData<Resource<Unit>> = loadState
    override fun getStateUpdates(): LiveData<OverviewContract.StateUpdate> = stateUpdates
    override fun getMessages(): LiveData<String> = messages
    override fun getSelectedTab(): LiveData<Int> = selectedTab
    override fun getTabs() = tabs
    override fun getFooterState() = footerState

    override fun isPinRequired(position: Int): Boolean {
        // Asking also records the position in pinTab, which onPinResult selects after a correct
        // PIN.
        val required = tabs.getOrNull(position)?.first == OverviewContract.TabType.ADULTS && !pinAccepted
        if (required) pinTab = position
        return required
    }

    /** The right PIN opens the adult tab; otherwise the screen goes back to all recordings. */
    override fun onPinResult(accepted: Boolean) {
        if (accepted) {
            pinAccepted = true
            updateTabs()
            selectedTab.value = pinTab
        } else {
            selectedTab.value = 0
        }
    }

    /**
     * Hours and minutes, with leftover seconds dropped: 5400 gives 1 and 30.
     */
    override fun formatDuration(context: Context, seconds: Long): String =
        context.getString(R.string.recordings_duration, seconds / 3600, seconds % 3600 / 60)

    override fun createFilterSource(savedInstanceState: Bundle?): FilterContract.FilterSource =
        RecordingsFilterSource(dp, this, savedInstanceState)

    override fun applyFilters(filters: List<Filter>) {
        this.filters = ArrayList(filters)
        // Filters set before the first load are only stored; onLoaded puts them into the bundles
        // it builds.
        if (tabs.isNotEmpty()) updateTabs()
    }

    /**
     * clear, unlike dispose, leaves the CompositeDisposable usable, so a later refresh can still
     * add its load.
     */
    override fun dispose() = disposables.clear()

    override fun onCleared() = dispose()
}
