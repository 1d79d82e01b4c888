package app.norvator.tv.norvator.pvr.overview

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.norvator.tv.norvator.ds.models.view_resources.Resource
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract

/** The recordings overview: its tabs (each a RecordingsView page with its arguments), load state, messages. */
interface OverviewContract {

    enum class TabType { ALL_RECORDINGS, SERIES, ADULTS }

    /** INITIALISATION: the set of tabs changed (set them anew); UPDATE: the tabs' arguments changed. */
    class StateUpdate(val type: Type, val tabs: List<Pair<TabType, Bundle>>) {
        enum class Type { INITIALISATION, UPDATE }
    }

    interface OverviewPresenter {
        fun init(dataProvider: DataProvider)
        fun refresh()
        fun dispose()
        fun getLoadState(): LiveData<Resource<Unit>>
        fun getStateUpdates(): LiveData<StateUpdate>
        /** An empty message is an unknown error; others are the recorder's messages. */
        fun getMessages(): LiveData<String>
        /** The tab to select; -1 closes the screen. */
        fun getSelectedTab(): LiveData<Int>
        fun getTabs(): List<Pair<TabType, Bundle>>
        fun getFooterState(): FooterState
        fun isPinRequired(position: Int): Boolean
        fun onPinResult(accepted: Boolean)
        fun formatDuration(context: Context, seconds: Long): String
        fun createFilterSource(savedInstanceState: Bundle?): FilterContract.FilterSource
        fun applyFilters(filters: List<Filter>)
    }
}
