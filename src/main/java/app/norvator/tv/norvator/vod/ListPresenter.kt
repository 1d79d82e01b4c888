package app.norvator.tv.norvator.vod

import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.vod.filters.VodFilterSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A VOD grid's presenter: loads the list page by page from the backend through its [Factory] (movies or
 * series), the next page when the view asks for more, and the list anew when the filters change.
 * On a failed load the list ends there (the grid shows what it has, or its empty text).
 */
open class ListPresenter(builder: PresenterBuilder, private val adType: AdType?) : VodsContract.VodsPresenter {

    /** What kind of VODs a grid lists and with which ad. */
    interface Factory {
        val adType: AdType
        fun page(query: Query, offset: Int, limit: Int): Single<List<Vod>>
    }

    /** What the grid lists: an owner's (of an owners type) or a feed's VODs, narrowed by genres. */
    class Query(val owner: String?, val ownersType: OwnersType?, val feed: String?, val genres: List<String>)

    private val dp = builder.dataProvider
    private val view = builder.view
    private val factory = builder.factory
    private val owner = builder.owner
    /** A VOD page's tab lists one owner of the page's owners type: the tab's category. */
    private val ownerId = builder.owner?.id ?: builder.categoryName
    private val ownersType = builder.owner?.type ?: builder.ownersType
    private val feed = builder.feed
    // a copy: the screen goes on changing the list it handed over
    private var filters: ArrayList<Filter>? = builder.filters?.let { ArrayList(it) }
    private val onDetach = builder.onDetach.cache()

    private val movies = ArrayList<Vod>()
    private var initialized = false
    private var loading = false
    private var hasMore = true
    private var request: Disposable? = null

    override fun start() {
        onDetach.subscribe { request?.dispose() }
        view.showLoading(true)
        load()
    }

    override fun loadMore() {
        if (!loading && hasMore) load()
    }

    override fun setFilters(filters: ArrayList<Filter>?) {
        if (filters == this.filters) return
        this.filters = filters?.let { ArrayList(it) }
        request?.dispose()
        movies.clear()
        hasMore = true
        if (initialized) view.onFiltersChange()
        view.showLoading(true)
        load()
    }

    private fun load() {
        loading = true
        val query = Query(ownerId, ownersType, feed?.id, VodFilterSource.genresOf(filters))
        request = factory.page(query, movies.size, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page -> loaded(page) }, { loaded(emptyList()) })
    }

    private fun loaded(page: List<Vod>) {
        loading = false
        hasMore = page.size == PAGE_SIZE
        view.showLoading(false)
        val position = movies.size
        page.forEach { vod -> if (vod.owner == null) vod.owner = owner }
        movies.addAll(page)
        if (!initialized) {
            initialized = true
            view.initAdapter(movies, dp, adType, ownerId ?: ownersType?.name, ownersType, onDetach)
        } else {
            view.notifyItemRangeChanged(position, page.size)
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
