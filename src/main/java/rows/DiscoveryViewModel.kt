/*
 * Keeps a discovery page's rows and, for each row query, the assets loaded so far. Both are
 * fetched from the API on an IO thread and published on the main thread as ViewState values in
 * LiveData. rows fetches the page once. loadAssets requests PAGE_SIZE assets at a time per query,
 * continuing from the next offset the API returned, and the loading set keeps a second request for
 * the same query from starting while one is in flight. Every subscription goes into one
 * CompositeDisposable, which is cleared with the ViewModel.
 */
package rows

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.providers.TvApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * The rows of a discovery page and the assets of each row's query, loaded page by page from the TV-API.
 */
class DiscoveryViewModel(private val api: TvApi) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val states = HashMap<String, MutableLiveData<ViewState<NextAssetsModel>>>()
    private val loaded = HashMap<String, List<ShortAsset>>()
    /**
     * The API's next offset for each query, kept as text; when it is null or not a number, a
     * non-fromStart loadAssets call returns without loading.
     */
    private val next = HashMap<String, String?>()
    /**
     * A query is added before its request is subscribed and removed on success or error, so calls
     * for it in between are ignored.
     */
    private val loading = HashSet<String>()
    private val scrollStates = HashMap<String, Parcelable>()
    private val rows = MutableLiveData<ViewState<List<DiscoveryRow>>>()
    var pageTitle: String? = null
        private set

    /** The rows of the backend's discovery page [pageId]. */
    fun rows(pageId: String): LiveData<ViewState<List<DiscoveryRow>>> {
        // Only the first call fetches; Loading, the result and an error all set a value, so later
        // calls return the same LiveData without fetching again.
        if (rows.value == null) {
            rows.value = ViewState.Loading
            disposables.add(api.page(TvApi.secret(), pageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    pageTitle = page.title
                    val list = page.rows.orEmpty().map { DiscoveryRow.from(it) }
                    rows.value = if (list.isEmpty()) ViewState.Empty else ViewState.Populated(list)
                }, { rows.value = error(it) }))
        }
        return rows
    }

    /**
     * Creates the LiveData on first request, so observers can attach before loadAssets runs;
     * loadAssets then fills this same instance.
     */
    fun getAssetsState(query: String): LiveData<ViewState<NextAssetsModel>>? =
        states.getOrPut(query) { MutableLiveData() }

    /** Loads the first page of [query] ([fromStart]) or the page after the loaded ones, if there is one. */
    fun loadAssets(query: String, fromStart: Boolean) {
        if (query in loading) return
        // Example: next[query] = "10" gives offset 10, while "abc" or null ends the call here.
        val offset = if (fromStart) 0 else (next[query]?.toIntOrNull() ?: return)
        val state = states.getOrPut(query) { MutableLiveData() }
        loading.add(query)
        // A fromStart load posts no Loading, so whatever the state held stays until the result
        // replaces it.
        if (!fromStart) state.value = ViewState.Loading
        disposables.add(api.assets(TvApi.secret(), query, offset, PAGE_SIZE)
            .map { it.next to AssetsMapper.map(AssetListResponse(it.assets)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (nextOffset, assets) ->
                loading.remove(query)
                // A fromStart load drops the accumulated list; otherwise new assets are appended,
                // so 5 loaded plus 5 new gives 10.
                val all = (if (fromStart) emptyList() else loaded[query].orEmpty()) + assets
                loaded[query] = all
                next[query] = nextOffset
                state.value = if (all.isEmpty()) ViewState.Empty
                else ViewState.Populated(NextAssetsModel(nextOffset, all, false, null, null))
            }, {
                loading.remove(query)
                state.value = error(it)
            }))
    }

    fun getScrollStates(): MutableMap<String, Parcelable> = scrollStates

    /**
     * HTTP failures keep their status code and message; any other throwable is wrapped as it is.
     */
    private fun error(e: Throwable): ViewState<Nothing> =
        if (e is HttpException) ViewState.NorvatorError(e.code(), e.message()) else ViewState.ThrowableError(e)

    /**
     * Disposes pending requests, so no callback writes to the LiveData after the ViewModel is
     * gone.
     */
    override fun onCleared() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 5
    }
}
