/*
 * Renders one discovery row as a title, an optional more or "all" button and a RecyclerView of
 * assets fed by DiscoveryViewModel. bind() picks the layout manager from the row style, builds a
 * fresh AssetsAdapter, swaps the previous state observer for a new one, adds a paging scroll
 * listener for horizontal rows, and shows five placeholders before asking for the first page when
 * the view model holds no state for the row query yet. Each state change goes through handleState
 * to fill the row, add a loading placeholder, strip placeholders or remove the row, with
 * currentAssets mirroring what the adapter shows. On detach the scroll position is stored in the
 * view model's scroll-state map under the adapter's state key, and the next adapter built with
 * that key restores it once.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.isHorizontal

import assets.AssetsAdapter

import com.google.android.material.button.MaterialButton

import decoration.SpacingItemDecoration

import extensions.setTextValue

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

import nl.streamgroup.skylinkcz.R

import paging.PagingScrollListener

import resources.ResourceUtils

import rows.AssetsItemSizeFinder
import rows.DiscoveryRowsAdapter
import rows.DiscoveryViewModel

import snap.OffsetSnapHelper

import subtitles.SeriesVodSubtitleProvider

import translation.Translator

/**
 * Custom view that shows a discovery row.
 */
class DiscoveryRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by the application component's inject call in init, so it can be used from the first
     * bind onward.
     */
    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var seriesVodSubtitleProvider: SeriesVodSubtitleProvider

    /**
     * Only the current value is read, when an adapter is created, so a later locale change reaches
     * the row only on the next bind.
     */
    @Inject
    lateinit var preferredLocale: StateFlow<Locale?>

    /**
     * Looked up once in init; the non-null assertions make a missing id fail when the view is
     * constructed instead of at first use.
     */
    private val recyclerView: RecyclerView
    private val titleSectionContainer: View
    private val title: TextView
    private val seeAll: MaterialButton

    /**
     * Replaced on every bind; onDetachedFromWindow also reads it to get the key for saving the
     * scroll position.
     */
    private var adapter: AssetsAdapter? = null
    private var discoveryViewModel: DiscoveryViewModel? = null
    private var discoveryRow: DiscoveryRow? = null
    private var itemClickListener: DiscoveryRowsAdapter.ItemClickListener? = null
    /**
     * Mutable copy of the last populated assets; null until the first Populated state after a
     * bind, and handleState treats null the same as empty.
     */
    private var currentAssets: ArrayList<ShortAsset>? = null
    /**
     * Detaches the observer from the previous bind, so a reused view stops reacting to another
     * row's query.
     */
    private var removeAssetsObserver: (() -> Unit)? = null

    init {
        ExApplication.getAppComponent().inject(this)
        orientation = VERTICAL
        // With this view as the root, inflate attaches the layout and returns this view, so these
        // params are the row's own: full width, height from content.
        inflate(context, R.layout.discovery_row_layout, this).layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Initialize views
        recyclerView = findViewById(R.id.section_assets)!!
        // Turned off so the row's list does not join nested scrolling with an enclosing scrolling
        // parent.
        recyclerView.isNestedScrollingEnabled = false
        titleSectionContainer = findViewById(R.id.section_title_container)!!
        title = findViewById(R.id.section_title)!!
        seeAll = findViewById(R.id.section_see_all)!!
    }

    /**
     * Binds data to the discovery row view.
     */
    fun bind(
        discoveryRow: DiscoveryRow,
        discoveryViewModel: DiscoveryViewModel,
        fragmentViewLifecycleOwner: LifecycleOwner,
        itemClickListener: DiscoveryRowsAdapter.ItemClickListener,
        removeRowCallback: (DiscoveryRow) -> Unit,
        getFeedPos: () -> Int,
        onNavAssetCallback: (ShortNav) -> Unit
    ) {
        // Cleared first so states arriving before the new row's first Populated state do not touch
        // the previous row's assets.
        currentAssets = null
        this.discoveryViewModel = discoveryViewModel
        this.discoveryRow = discoveryRow
        this.itemClickListener = itemClickListener

        val assetsItemSizeFinder =
            AssetsItemSizeFinder(discoveryRow.imageType, context, discoveryRow.renderType, discoveryRow.style)

        // Setup layout based on row style
        setupLayout(discoveryRow.style, assetsItemSizeFinder.itemsPerRow())

        // Bind title and "See All" button
        title.text = discoveryRow.title
        title.visibility = if (discoveryRow.showTitle) VISIBLE else GONE
        // Shown only with a non-blank more title plus either an asset id or same set to true; e.g.
        // title "More", null asset id, same true gives visible, while a blank title always hides
        // it.
        val showSeeAll = !discoveryRow.discoveryRowMore?.title.isNullOrBlank() &&
                (!discoveryRow.discoveryRowMore?.assetId.isNullOrBlank() || discoveryRow.discoveryRowMore?.same == true)
        seeAll.visibility = if (showSeeAll) VISIBLE else GONE
        // Overrides the text color only when the helper yields a color resource.
        ResourceUtils.buttonTextColor(seeAll.context)?.also {
            seeAll.setTextColor(ContextCompat.getColor(seeAll.context, it))
        }
        // Falls back to the "sg.ui.action.more" key when there is no more section, no label, or no
        // translation for the label with its params.
        seeAll.text = discoveryRow.discoveryRowMore?.let {
            val label = it.label
            if (label != null)
                translator.translateOrNull(label, discoveryRow.discoveryRowMore?.labelParams) ?: translator.translate("sg.ui.action.more")
            else
                translator.translate("sg.ui.action.more")
        } ?: translator.translate("sg.ui.action.more")
        // Set on each bind; bindSeeAll may later replace it for deletable rows.
        seeAll.setOnClickListener { itemClickListener.onMoreClick(discoveryRow) }

        // Set minimum height for the view.
        minimumHeight = assetsItemSizeFinder.rowHeight()

        // Determine if the row has only text
        titleSectionContainer.visibility = if (discoveryRow.renderType == RenderType.Text) GONE else VISIBLE

        // Runs after setupLayout because restoring the saved scroll state casts the layout
        // manager, which must already be the new one.
        setupAdapter(discoveryRow.title, discoveryRow.style, discoveryRow.clickAction, discoveryRow.hideAssetTitle, discoveryRow.hideAssetSubtitle, assetsItemSizeFinder, getFeedPos, onNavAssetCallback, discoveryRow.renderType)

        // Observe data from the view model
        removeAssetsObserver?.invoke()
        removeAssetsObserver = null
        // Rows whose query has no state object get no observer, so nothing past the placeholders
        // is ever shown for them.
        discoveryViewModel.getAssetsState(discoveryRow.query)?.let { assetsState ->
            val observer = Observer<ViewState<NextAssetsModel>> { state ->
                handleState(state, removeRowCallback, discoveryRow)

                // Non-horizontal styles get no paging scroll listener, so every emitted state
                // requests the next page here instead.
                if (!discoveryRow.style.isHorizontal()) {
                    discoveryViewModel.loadAssets(discoveryRow.query, false)
                }
            }
            // Tied to the fragment's view lifecycle, and also removed by hand on the next bind
            // through removeAssetsObserver.
            assetsState.observe(fragmentViewLifecycleOwner, observer)
            removeAssetsObserver = { assetsState.removeObserver(observer) }
        }

        setupScrollListener(discoveryViewModel, discoveryRow)

        // Fetch initial assets with placeholders only if not yet loaded
        if (!hasLoadedAssets(discoveryViewModel, discoveryRow.query)) {
            // Skipped when the state already holds a value, e.g. on rebinding a recycled view, so
            // the loaded assets are not covered by placeholders or fetched again.
            loadInitialPlaceholders(discoveryViewModel, discoveryRow.query)
        }
    }

    /**
     * Sets up the layout based on the row style.
     */
    private fun setupLayout(style: Style, numberOfElements: Float) {
        val padding = ResourceUtils.defaultSpacing(context)
        // Snaps items to the start edge, offset by the default spacing.
        val snapHelper = OffsetSnapHelper(Gravity.START, padding)

        recyclerView.layoutManager = createLayoutManager(style, numberOfElements)
        // attachToRecyclerView throws when a fling listener is already set, so rebinding the same
        // RecyclerView needs this reset first.
        recyclerView.onFlingListener = null // Reset fling listener
        snapHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Creates the appropriate layout manager based on the row style.
     */
    private fun createLayoutManager(style: Style, numberOfElements: Float) = when (style) {
        // The Float item count is truncated to a span count, e.g. 3.5 items per row gives 3
        // columns.
        Style.VERTICAL, Style.CIRCLE_VERTICAL -> GridLayoutManager(context, numberOfElements.toInt())
        Style.NAV_VERTICAL -> GridLayoutManager(context, numberOfElements.toInt())
        Style.HORIZONTAL, Style.CIRCLE_HORIZONTAL -> LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setupAdapter(
        rowTitle: String?,
        style: Style,
        clickAction: ClickAction?,
        hideAssetTitle: Boolean,
        hideAssetSubtitle: Boolean,
        assetsItemSizeFinder: AssetsItemSizeFinder,
        getFeedPos: () -> Int,
        onNavAssetCallback: (ShortNav) -> Unit,
        renderType: RenderType,
    ) {
        // A new adapter per bind; PREVENT keeps RecyclerView from applying saved layout state
        // until real items arrive and submitAssets switches the policy to ALLOW.
        adapter = AssetsAdapter(
            adapterType = style.adapterType,
            itemSizeFinder = assetsItemSizeFinder,
            channelsQuery = rowTitle,
            channelsTitle = rowTitle,
            getFeedPos = getFeedPos,
            clickAction = clickAction,
            hideAssetTitle = hideAssetTitle,
            hideAssetSubtitle = hideAssetSubtitle,
            onNavAssetCallback = onNavAssetCallback,
            renderType = renderType,
            seriesVodSubtitleProvider = seriesVodSubtitleProvider,
            preferredLocale = preferredLocale.value
        ).apply {
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        }
        recyclerView.adapter = adapter

        // Restore scroll position if adapter has saved state
        discoveryViewModel?.let { vm ->
            adapter?.stateKey()?.takeIf { it.isNotBlank() }?.let { key ->
                if (vm.getScrollStates().containsKey(key)) {
                    // Removed right after reading so the saved position is applied once; only
                    // LinearLayoutManager and its GridLayoutManager subclass take it.
                    val scrollState = vm.getScrollStates()[key]
                    vm.getScrollStates().remove(key)
                    (recyclerView.layoutManager as? LinearLayoutManager)?.onRestoreInstanceState(scrollState)
                }
            }
        }
    }

    /**
     * Loads initial placeholder data into the adapter.
     */
    private fun loadInitialPlaceholders(discoveryViewModel: DiscoveryViewModel, query: String) {
        // Shown in the adapter only; currentAssets stays null, so an empty or error result before
        // any data removes the whole row.
        adapter?.setAssets(List(5) { PlaceholderAsset() })
        discoveryViewModel.loadAssets(query, true)
    }

    /**
     * Handles state changes from NextAssets.
     */
    private fun handleState(viewState: ViewState<NextAssetsModel>, removeRowCallback: (DiscoveryRow) -> Unit, discoveryRow: DiscoveryRow) {
        // Loading adds a placeholder only when none is present, so repeated Loading states do not
        // pile them up; Empty and both error states remove the row when nothing has loaded,
        // otherwise they strip placeholders.
        when (viewState) {
            is ViewState.Populated -> applyPopulatedState(viewState)
            is ViewState.Loading -> if (currentAssets?.any { it is PlaceholderAsset } != true) showLoadingPlaceholder()
            is ViewState.Empty, is ViewState.NorvatorError, is ViewState.ThrowableError -> {
                if (currentAssets == null || currentAssets?.isEmpty() == true) {
                    // The row has no assets, remove it
                    removeRowCallback(discoveryRow)
                } else {
                    // Otherwise, remove just the placeholder items.
                    removePlaceholders()
                }
            }

            else -> Unit
        }
    }

    /**
     * Updates the UI with the populated state.
     */
    private fun applyPopulatedState(viewState: ViewState.Populated<NextAssetsModel>) {
        // Copied so the placeholder helpers mutate this row's list and not the list inside the
        // state.
        currentAssets = ArrayList(viewState.data.assets)
        adapter?.apply {
            setSeriesGrouped(viewState.data.seriesGrouped)
            setPlaylist(viewState.data.playlist)
            setDeletable(viewState.data.deletableType != null)
            // ALLOW is set in the submit callback, after the items are in, so a pending restored
            // position applies to real content.
            submitAssets(viewState.data.assets) { stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW }
        }
        // Deletable rows get the "all" button unless the more button from bind is already showing.
        viewState.data.deletableType?.let {
            if (seeAll.visibility != VISIBLE) bindSeeAll(it)
        }

        // Clears the listener's loading flag so scrolling near the end can ask for the next page
        // again.
        scrollListener?.setLoading(false)
    }

    /**
     * Binds the "See All" button.
     */
    private fun bindSeeAll(deletableType: DeletableType) {
        seeAll.setTextValue(translator.translate("sg.ui.action.all"))
        seeAll.visibility = VISIBLE
        discoveryRow?.let { row ->
            seeAll.setOnClickListener { itemClickListener?.onSeeAllClick(row, deletableType) }
        }
    }

    private var scrollListener: PagingScrollListener? = null

    /**
     * Sets up the scroll listener for horizontal rows.
     */
    private fun setupScrollListener(discoveryViewModel: DiscoveryViewModel, discoveryRow: DiscoveryRow) {
        // Removes the old listener before the style check, so rebinding as a vertical row drops a
        // listener left from a horizontal one.
        scrollListener?.let(recyclerView::removeOnScrollListener)
        if (!discoveryRow.style.isHorizontal()) return
        val layoutManager = recyclerView.layoutManager
        scrollListener = RowScrollListener(discoveryViewModel, discoveryRow, layoutManager)
        recyclerView.addOnScrollListener(scrollListener!!)
    }

    /**
     * Saves the position before super runs, under the adapter's key and only when that key is
     * non-blank.
     */
    override fun onDetachedFromWindow() {
        discoveryViewModel?.let { vm ->
            (recyclerView.layoutManager as? LinearLayoutManager)?.onSaveInstanceState()
                ?.let { instanceState ->
                    adapter?.stateKey()?.takeIf { it.isNotBlank() }?.let { key ->
                        vm.getScrollStates()[key] = instanceState
                    }
                }
        }
        // Cleared so onAttachedToWindow knows to add a listener again.
        scrollListener?.let(recyclerView::removeOnScrollListener)
        scrollListener = null
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val vm = discoveryViewModel
        val row = discoveryRow
        // Re-adds the listener removed on detach, only for a view that has been bound and has
        // none.
        if (vm != null && row != null && scrollListener == null) setupScrollListener(vm, row)
    }

    /**
     * Shows a loading placeholder while data is being fetched.
     */
    private fun showLoadingPlaceholder() {
        // Appends one placeholder to the existing list and hands the same list to the adapter;
        // with no populated data yet nothing happens.
        currentAssets?.let {
            it.addAll(listOf(PlaceholderAsset()))
            adapter?.setAssets(it)
        }
    }

    /**
     * Removes the placeholder items.
     */
    private fun removePlaceholders() {
        currentAssets?.let {
            it.removeAll { asset -> asset is PlaceholderAsset }
            // Reports a single removal at the position just past the remaining items, e.g. 10
            // assets plus one placeholder leaves size 10 and notifies position 10.
            adapter?.notifyItemRemoved(it.size)
        }
    }

    /**
     * Checks if assets have already been loaded for the given query.
     */
    private fun hasLoadedAssets(discoveryViewModel: DiscoveryViewModel, query: String): Boolean {
        // False both when the view model has no state for the query and when that state has no
        // value yet.
        return discoveryViewModel.getAssetsState(query)?.let {
            it.value != null
        } ?: false
    }

    fun addSpacingDecoration(smallSpace: Boolean) {

        // Small spacing uses one size on every side; otherwise the default size goes between items
        // and the edge spacing at the ends.
        val itemDecoration = if (smallSpace) {
            SpacingItemDecoration(
                spaceHorizontal = ResourceUtils.smallSpacing(context),
                spaceVertical = ResourceUtils.smallSpacing(context),
                spaceEdge = ResourceUtils.smallSpacing(context),
                recyclerView = recyclerView
            )
        } else {
            SpacingItemDecoration(
                spaceHorizontal = ResourceUtils.defaultSpacing(context),
                spaceVertical = ResourceUtils.defaultSpacing(context),
                spaceEdge = ResourceUtils.edgeSpacing(context),
                recyclerView = recyclerView
            )
        }

        // Adds to any decorations already present, so each call stacks another spacing decoration.
        recyclerView.addItemDecoration(itemDecoration)
    }

    companion object
}
