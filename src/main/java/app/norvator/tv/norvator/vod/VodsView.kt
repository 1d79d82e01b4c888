/*
 * Shows a scrollable grid of video items whose source is picked from the launch bundle: an owner,
 * a feed, or an owners type with a category and filters. Construction inflates the layout, fills a
 * PresenterBuilder from the bundle, sizes the posters, then builds and starts a presenter chosen
 * by the tab type. The presenter calls back through initAdapter and the loading, range and filter
 * methods. The endless scroll listener asks the presenter for more items. Detaching from the
 * window emits on a Maybe handed to the presenter.
 */
package app.norvator.tv.norvator.vod

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.EndlessScrollListener
import app.norvator.tv.norvator.common.ui.RecyclerLayoutHelper
import app.norvator.tv.norvator.common.ui.ShowcaseHelper
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.views.BaseTvView
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.feed.Feed
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.openx.OpenXAdLoader
import app.norvator.tv.norvator.tv.grid.GridType
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.vod.pages.SvodActivity
import app.norvator.tv.norvator.vod.pages.TvodActivity
import app.norvator.tv.norvator.vod.pages.VodActivity
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.Showcase

class VodsView(
    context: Context,
    bundle: Bundle
) : BaseTvView(context, bundle), VodsContract.VodsViewContract {

    /**
     * Assigned only in initAdapter, so notifyItemRangeChanged and onFiltersChange need initAdapter
     * to have run first.
     */
    lateinit var adapter: VodAdapter
    private var presenter: VodsContract.VodsPresenter
    /**
     * Captured only when something subscribes to the onDetach Maybe; onDetachedFromWindow emits
     * through it.
     */
    private lateinit var onDetachSub: io.reactivex.MaybeEmitter<Boolean>

    init {
        val dataProvider = ExApplication.getDataProvider()

        setupViews(context)
        val presenterBuilder = PresenterBuilder()

        // The owner key is checked before the feed key, so a bundle holding both is treated as an
        // owner view; with neither key, the overview values are read.
        when {
            bundle.containsKey("OwnerActivity.extra_owner") -> prepareOwnerValues(bundle, presenterBuilder)
            bundle.containsKey("FeedVodActivity.extra_feed") -> prepareFeedValues(bundle, presenterBuilder)
            else -> prepareOverviewValues(bundle, presenterBuilder)
        }

        // The tab type must be present, because a missing value makes this non-null cast throw.
        val tabType = bundle.getSerializable("VodActivity.extra_tab_type") as VodActivity.TabType
        val onDetach = io.reactivex.Maybe.create<Boolean> { onDetachSub = it }

        // Runs after setupViews has inflated and assigned the layout holding the recycler, and
        // before the presenter starts, so poster sizing is in place before any adapter arrives.
        setupRecyclerView(bundle)
        presenter = buildPresenter(presenterBuilder, dataProvider, onDetach, tabType) as VodsContract.VodsPresenter
        presenter.start()
    }

    private fun prepareOverviewValues(bundle: Bundle, presenterBuilder: PresenterBuilder) {
        // The non-null cast makes the owners type required here, while the category name and
        // filters may be null.
        val ownersType = bundle.getSerializable("VodActivity.extra_type") as OwnersType
        val categoryName = bundle.getString("VodActivity.extra_category_name")
        val filters = bundle.getParcelableArrayList<Filter>("VodActivity.extra_filters")

        presenterBuilder.setOwnersType(ownersType)
            .setCategoryName(categoryName)
            .setFilters(filters)
    }

    private fun prepareFeedValues(bundle: Bundle, presenterBuilder: PresenterBuilder) {
        val feed = bundle.getSerializable("FeedVodActivity.extra_feed") as Feed
        presenterBuilder.setFeed(feed)

    }

    private fun prepareOwnerValues(bundle: Bundle, presenterBuilder: PresenterBuilder) {
        val owner = bundle.getSerializable("OwnerActivity.extra_owner") as Owner
        // An owner view starts with an empty filter list.
        presenterBuilder.setOwner(owner)
            .setFilters(arrayListOf())
    }

    private fun setupViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.progress_recycler_layout, this, false)
        addView(view)
        assignViews(view, R.id.recycler_view)
    }

    private fun setupRecyclerView(bundle: Bundle) {
        // This cast is nullable, so owner and feed bundles without a type fall through to movie
        // poster sizes; only ANTENA gets the TV aspect ratio and height.
        val ownersType = bundle.getSerializable("VodActivity.extra_type") as OwnersType?
        val posterAspectRatio = if (ownersType == OwnersType.ANTENA) R.dimen.tvPosterAspectRatio else R.dimen.moviePosterAspectRatio
        val posterHeight = if (ownersType == OwnersType.ANTENA) R.dimen.tvPosterHeight else R.dimen.moviePosterHeight

        RecyclerLayoutHelper(recycler)
            .setPosterSize(posterAspectRatio, posterHeight)
            .setSpacing(R.dimen.spaceQuarter)
    }

    private fun buildPresenter(
        presenterBuilder: PresenterBuilder,
        dataProvider: DataProvider,
        onDetach: io.reactivex.Maybe<Boolean>,
        tabType: VodActivity.TabType
    ): ListPresenter {
        presenterBuilder.setDataProvider(dataProvider).setView(this).setOnDetach(onDetach)

        // MOVIES and FEED share the ReplaysPresenter factory and differ only in which presenter is
        // created; SERIES uses SeriesPresenter.
        return when (tabType) {
            VodActivity.TabType.SERIES -> presenterBuilder.setFactory(SeriesPresenter(dataProvider)).createVodOwnersPresenter()
            VodActivity.TabType.MOVIES -> presenterBuilder.setFactory(ReplaysPresenter(dataProvider)).createVodOwnersPresenter()
            VodActivity.TabType.FEED -> presenterBuilder.setFactory(ReplaysPresenter(dataProvider)).createVodFeedPresenter()
        }
    }

    override fun initAdapter(movies: List<Vod>, dp: DataProvider, type: AdType?, adTag: String?, owner: OwnersType?, onEnd: io.reactivex.Maybe<Boolean>) {
        adapter = VodAdapter(movies, MovieClickListener)
        // Ads are loaded only when an ad type is given; a null type gives the adapter a null
        // loader, and the showcase then looks at position 0.
        val adLoader = type?.let { OpenXAdLoader(context, dp, it, adTag, onEnd) }
        adapter.setAdLoader(adLoader)
        // A null owner or a false flag gives the portrait grid.
        adapter.setGridType(if (owner?.useLandscapePoster == true) GridType.LANDSCAPE_GRID else GridType.PORTRAIT_GRID)

        recycler.adapter = adapter
        recycler.scheduleLayoutAnimation()
        recycler.setEmptyText(R.string.empty_view_all_list_any_content)

        setOnScrollListener()
        showShowcaseAtFirstPosition(type != null)
    }

    // When an ad is shown, it takes the first position, so the first item is at position 1
    private fun showShowcaseAtFirstPosition(hasAd: Boolean) {
        recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays registered until the recycler has a non-zero width and
                // height, so it may run on several layout passes.
                if (recycler.getWidth() > 0 && recycler.getHeight() > 0) {
                    recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                // If the target item is not laid out on this pass, nothing is shown, and once the
                // listener has been removed no later pass retries.
                val firstView = recycler.layoutManager?.findViewByPosition(if (hasAd) 1 else 0) ?: return
                // Only TvodActivity and SvodActivity contexts show a showcase, each under its own
                // key; any other context shows nothing.
                if (context is Activity) {
                    if (context is TvodActivity) {
                        ShowcaseHelper.show("TVOOD", ExApplication.getDataProvider(), firstView, Showcase.forActivity(context as Activity))

                    } else if (context is SvodActivity) {
                        ShowcaseHelper.show("SVOD", ExApplication.getDataProvider(), firstView, Showcase.forActivity(context as Activity))
                    }
                }
            }
        })
    }

    private fun setOnScrollListener() {
        // The cast requires the recycler's layout manager to be a GridLayoutManager; each
        // load-more callback asks the presenter for the next items.
        recycler.addOnScrollListener(object : EndlessScrollListener(recycler.layoutManager as GridLayoutManager) {
            override fun onLoadMore() {
                presenter.loadMore()
            }
        })
    }

    override fun showLoading(isLoading: Boolean) {
        setInProgress(isLoading)
    }

    override fun notifyItemRangeChanged(position: Int, listSize: Int) {
        adapter.updateRange(position, listSize)
    }

    override fun onFiltersChange() {
        adapter.notifyDataSetChanged()
        // Clearing removes every scroll listener on the recycler, after which a new endless
        // listener instance is attached so paging restarts from it.
        recycler.clearOnScrollListeners()
        setOnScrollListener()
    }

    override fun onBundleUpdate(newBundle: Bundle) {
        // Only the filters are read from the new bundle; the owner, feed and tab type stay as set
        // at construction.
        val filters = newBundle.getParcelableArrayList<Filter>("VodActivity.extra_filters")
        presenter.setFilters(filters)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Completes the onDetach Maybe given to the presenter with true.
        onDetachSub.onSuccess(true)
    }
}
