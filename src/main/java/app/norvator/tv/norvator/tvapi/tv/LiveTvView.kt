/*
 * Shows live TV collections as swipeable pages with a tab strip, driven by a LiveTvViewModel
 * shared through the given ViewModelStoreOwner. bind must be called first: it stores the callback,
 * obtains the view model, observes collection rows and starts collecting channel selection. Each
 * rows emission rebuilds the pager adapter and tab mediator, then restores the tab and scroll
 * position the view model saved when the view last left the window. Item events from the pages go
 * through one item callback to the LiveTvCallback, and pager layout changes report the tabs height
 * to it.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import collectionitems.CollectionCallbacks
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import viewscope.lifecycleScopeOfView
import livetvtabs.LiveTvTab
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import nl.streamgroup.skylinkcz.R
import ui.TextViewUtils
import livetv.AdapterType
import livetv.isUserInputEnabled
import livetv.LiveTvCallback
import livetv.LiveTvViewModel
import livetvpager.CollectionItemView
import livetvpager.CollectionPagerAdapter
import livetvpager.CollectionRefreshViewModel
import livetvpager.CollectionViewHolder

class LiveTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var liveTvCallback: LiveTvCallback? = null
    private var viewModel: LiveTvViewModel? = null

    /**
     * Channel clicks report the channel's asset just like an asset click; a selected channel id
     * reaches the view model only when it returns a position for that id.
     */
    private val adapterCallback : CollectionCallbacks.ItemCallback = object : CollectionCallbacks.ItemCallback {
        override fun onAssetClick(asset: ShortAsset) {
            liveTvCallback?.onAssetSelected(asset)
        }
        override fun onChannelClick(model: BouquetChannelModel) {
            liveTvCallback?.onAssetSelected(model.channelAsset)
        }
        override fun onAssetLongClick(asset: ShortAsset) {
            liveTvCallback?.onAssetLongPressed(asset)
        }
        override fun onChannelIdSelected(channelId: String) {
            val position = viewModel?.channelPosition(channelId)
            if (position != null) {
                viewModel?.selectChannel(position, channelId)
            }
        }
    }

    /**
     * This block must stay above the findViewById properties, since Kotlin initializes in
     * declaration order; without the inflated layout those lookups would return null and the !!
     * would throw.
     */
    init {
        val root = View.inflate(context, R.layout.live_tv_view, this)
        TextViewUtils.applyStyles(root)
    }

    private val tabLayout: TabLayout = findViewById(R.id.livetv_collection_tabs)!!
    private val viewPager: ViewPager2 = findViewById(R.id.livetv_collection_view_pager)!!

    private fun getTabTitle(liveTvTabs: MutableList<LiveTvTab>, position: Int) : String {
        // Positions past the end give an empty title, e.g. with 3 tabs, position 3 yields "".
        if (liveTvTabs.size <= position)
            return ""
        val tabData = liveTvTabs[position]
        return tabData.title()
    }

    private fun setTabTitle(liveTvTabs: MutableList<LiveTvTab>, tab: TabLayout.Tab, position: Int) {
        tab.text = getTabTitle(liveTvTabs, position)
    }

    private fun setupPager(collectionRows: LibraryCollectionRows, viewLifecycleOwner: LifecycleOwner,
                           viewModelStoreOwner: ViewModelStoreOwner, adapterType: AdapterType) {
        // Nothing is built before bind has set the view model, or when its tabs are null or empty.
        val owner = viewModel ?: return
        val liveTvTabs = owner.tabs ?: return
        if (liveTvTabs.isEmpty())
            return
        viewPager.adapter = CollectionPagerAdapter(liveTvTabs, adapterCallback, viewModelStoreOwner,
            viewLifecycleOwner, collectionRows.imageType, adapterType)
        viewPager.isUserInputEnabled = adapterType.isUserInputEnabled()
        // attach() ties the tab count and selection to the adapter; titles are read from the same
        // list the adapter was given, so tabs and pages stay aligned.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            setTabTitle(liveTvTabs, tab, position)
        }.attach()
        addLayoutListener()
        TextViewUtils.updateTabs(tabLayout)
        TextViewUtils.updateTabIndicator(tabLayout)

        // Restores what onDetachedFromWindow saved; passing false to setCurrentItem jumps to the
        // page without a scroll animation.
        viewModel?.also {
            tabLayout.getTabAt(it.selectedTab)?.select()
            tabLayout.scrollX = it.scrollX
            viewPager.setCurrentItem(it.selectedTab, false)
        }
    }


    // When another channel gets selected, the cached tabs are dropped and the collections reloaded.
    private fun collectSelectedChannel(
        liveTvCallback: LiveTvCallback,
        viewModelStoreOwner: ViewModelStoreOwner
    ) {
        lifecycleScopeOfView().launch {
            val vm = viewModel ?: return@launch
            vm.selectedChannelFlow().collect { selectedChannelId ->
                if (vm.selectedChannelId != null && vm.selectedChannelId != selectedChannelId) {
                    viewModel?.tabs?.clear()
                    ViewModelProvider(viewModelStoreOwner, ExApplication.factory).get(CollectionRefreshViewModel::class.java).refresh()
                    liveTvCallback.reset()
                }
                vm.selectedChannelId = selectedChannelId
            }
        }
    }

    private fun onCollectionRows(collectionRows: LibraryCollectionRows, viewLifecycleOwner: LifecycleOwner, viewModelStoreOwner: ViewModelStoreOwner, adapterType: AdapterType) {
        // An empty rows list keeps the previously stored collections, but the pager is still
        // rebuilt.
        if (collectionRows.collections.isNotEmpty()) {
            viewModel?.collections = collectionRows.collections
        }
        setupPager(collectionRows, viewLifecycleOwner, viewModelStoreOwner, adapterType)
    }

    private fun addLayoutListener() {
        viewPager.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> reportTabsHeight() }
    }

    // Reports the space above the pager plus the tabs, as long as it is smaller than the screen height.
    private fun reportTabsHeight() {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        val wm = (context as Activity).windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Example: screen height 1080, pager height 800, tabs_height 60 gives 340. If the pager is
        // no taller than tabs_height, e.g. 0 before its first layout, the result is at least the
        // screen height and is not reported.
        val tabsHeight = size.y - viewPager.height + resources.getDimensionPixelSize(R.dimen.tabs_height)
        if (tabsHeight < size.y) {
            liveTvCallback?.setTabsHeight(tabsHeight)
        }
    }

    fun bind(viewModelStoreOwner: ViewModelStoreOwner, viewLifecycleOwner: LifecycleOwner,
             adapterType: AdapterType, liveTvCallback: LiveTvCallback) {
        this.liveTvCallback = liveTvCallback
        // A view model from an earlier bind is reused rather than fetched again.
        this.viewModel = viewModel ?: ViewModelProvider(viewModelStoreOwner, ExApplication.factory).get(LiveTvViewModel::class.java)
        viewModel?.collectionRows()?.observe(viewLifecycleOwner, { onCollectionRows(it, viewLifecycleOwner, viewModelStoreOwner, adapterType) })

        collectSelectedChannel(liveTvCallback, viewModelStoreOwner)
    }

    fun setTabsAlphaAndHeight(alpha: Float) {
        tabLayout.alpha = alpha

    }

    fun highlightProgram(channelId: String, programId: String) {
        lifecycleScopeOfView().launch {
            // Only the holder of the first page is searched; if it isn't created yet or its item
            // view isn't a CollectionItemView, nothing is highlighted.
            val tabPosition = 0
            val holder = TextViewUtils.getHolderAt(viewPager, tabPosition) as CollectionViewHolder?
            val itemView = holder?.itemView
            (itemView as? CollectionItemView)?.highlight(channelId, programId)
        }
    }

    /**
     * Saves the selected tab and the tab strip's horizontal scroll so the next setupPager can
     * restore them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel?.also {
            it.selectedTab = tabLayout.selectedTabPosition
            it.scrollX = tabLayout.scrollX
        }
    }
}
