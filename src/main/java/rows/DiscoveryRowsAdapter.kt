/*
 * Adapts a mutable list of discovery rows to DiscoveryRowView items, binding each with the page's
 * view model and listeners. A row view can ask to be removed: the adapter drops the row from its
 * list, notifies only that position and then tells the owner through onRowRemoved.
 */
package rows

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView

/** The rows of a discovery page, each a [DiscoveryRowView] bound to the page's [DiscoveryViewModel]. */
class DiscoveryRowsAdapter(
    private val viewModel: DiscoveryViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val itemClickListener: ItemClickListener,
    private val onNavAssetCallback: (ShortNav) -> Unit,
    private val onRowRemoved: (DiscoveryRow) -> Unit
) : RecyclerView.Adapter<DiscoveryRowsAdapter.RowHolder>() {

    interface ItemClickListener {
        fun onMoreClick(row: DiscoveryRow)
        fun onSeeAllClick(row: DiscoveryRow, deletableType: DeletableType)
    }

    class RowHolder(val view: DiscoveryRowView) : RecyclerView.ViewHolder(view)

    private val rows = ArrayList<DiscoveryRow>()

    /**
     * Replaces all rows and rebinds everything; the given list is copied into the adapter's own
     * list.
     */
    fun setRows(list: List<DiscoveryRow>) {
        rows.clear()
        rows.addAll(list)
        notifyDataSetChanged()
    }

    /** Drops a row whose query has no assets (or failed). */
    fun removeRow(row: DiscoveryRow) {
        // Found by equals; a row that is already gone (index -1) is ignored, so a repeated removal
        // does nothing and onRowRemoved isn't called twice.
        val index = rows.indexOf(row)
        if (index < 0) return
        rows.removeAt(index)
        notifyItemRemoved(index)
        // The owner is told only after the adapter has removed the row.
        onRowRemoved(row)
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(DiscoveryRowView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addSpacingDecoration(false)
    })

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // The position is passed as a function, so the row reads its current position when it
        // needs it rather than the position at bind time.
        holder.view.bind(rows[position], viewModel, lifecycleOwner, itemClickListener,
            { removeRow(it) }, { holder.bindingAdapterPosition }, onNavAssetCallback)
    }
}
