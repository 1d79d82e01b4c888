package livetv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.providers.TvApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import livetvpager.CollectionRefreshViewModel
import livetvtabs.LiveTvTab

/**
 * The live-TV component: its collections of channels (one tab each) from the TV-API, loaded when first
 * asked for and again on each refresh, the chosen channel, and the tab and scroll kept over view changes.
 */
class LiveTvViewModel(private val api: TvApi) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val rows = MediatorLiveData<LibraryCollectionRows>()
    private val selectedChannel = MutableStateFlow<String?>(null)
    private var started = false

    var tabs: MutableList<LiveTvTab>? = null
    var collections: List<LiveTvTab> = emptyList()
        set(value) {
            field = value
            tabs = value.toMutableList()
        }
    var selectedTab = 0
    var scrollX = 0
    var selectedChannelId: String? = null

    fun collectionRows(): LiveData<LibraryCollectionRows> {
        if (!started) {
            started = true
            rows.addSource(CollectionRefreshViewModel.refreshes) { load() }
        }
        return rows
    }

    private fun load() {
        disposables.add(api.liveTv(TvApi.secret())
            .map { response ->
                val imageType = response.collections.firstOrNull()?.imageType
                LibraryCollectionRows(response.collections.map { LiveTvTab.from(it) },
                    AdapterImageType.values().firstOrNull { it.name.equals(imageType, ignoreCase = true) })
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows.value = it }, { rows.value = LibraryCollectionRows(emptyList(), null, it) }))
    }

    /** The tab that has the channel: the selected one if it does, else the first; null when none has it. */
    fun channelPosition(channelId: String): Int? {
        val has = { tab: Int -> collections.getOrNull(tab)?.channels?.any { it.channelAsset.id == channelId } == true }
        return if (has(selectedTab)) selectedTab else collections.indices.firstOrNull(has)
    }

    /** Chooses the channel of the tab at [position]. */
    fun selectChannel(position: Int, channelId: String) {
        selectedTab = position
        selectedChannel.value = channelId
    }

    fun selectedChannelFlow(): Flow<String?> = selectedChannel

    override fun onCleared() {
        disposables.clear()
        rows.removeSource(CollectionRefreshViewModel.refreshes)
    }
}
