/*
 * Adapts a list of live-TV tabs to pager pages, one CollectionItemView per tab. While attached to
 * a RecyclerView, it collects the view model's selected-channel flow, stores each new id and
 * rebinds every page so that each page shows the selection. Binding wraps the caller's callback so
 * that choosing a channel first records the page's position as the view model's selected tab.
 */
package livetvpager

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import collectionitems.CollectionCallbacks
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import livetv.AdapterType
import livetv.LiveTvViewModel
import livetvtabs.LiveTvTab
import viewmodel.ViewModelFactoryProvider

/** The live-TV pager: one page per tab with the tab's channels; the chosen channel is marked on each. */
class CollectionPagerAdapter(
    tabs: List<LiveTvTab>,
    private val callback: CollectionCallbacks.ItemCallback,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val imageType: AdapterImageType?,
    private val adapterType: AdapterType
) : RecyclerView.Adapter<CollectionViewHolder>() {
    /**
     * A copy, so later changes to the caller's list don't change the item count.
     */
    private val tabs = tabs.toList()
    private var selectedChannelId: String? = null
    private var selection: Job? = null
    /**
     * Looked up on each access; the provider returns the same instance for the same store owner.
     */
    private val viewModel get() = ViewModelProvider(viewModelStoreOwner, ViewModelFactoryProvider()).get(LiveTvViewModel::class.java)

    override fun getItemCount() = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CollectionViewHolder(CollectionItemView(parent.context))

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // a channel is chosen on the tab of its page
        val pageCallback = object : CollectionCallbacks.ItemCallback by callback {
            override fun onChannelIdSelected(channelId: String) {
                // Read at click time rather than taken from the bind-time position, so it stays
                // correct after pages move; it is -1 (NO_POSITION) if the holder is no longer
                // bound.
                viewModel.selectedTab = holder.bindingAdapterPosition
                callback.onChannelIdSelected(channelId)
            }
        }
        (holder.itemView as CollectionItemView).show(tabs[position], imageType, adapterType, selectedChannelId, pageCallback)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val viewModel = viewModel
        selection = lifecycleOwner.lifecycleScope.launch {
            viewModel.selectedChannelFlow().collect {
                selectedChannelId = it
                // Each new id rebinds all pages; for example, with 3 tabs, positions 0 to 2 are
                // rebound with the new selectedChannelId.
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Stops the collection, so a detached adapter no longer rebinds pages.
        selection?.cancel()
    }
}

class CollectionViewHolder(view: CollectionItemView) : RecyclerView.ViewHolder(view)
