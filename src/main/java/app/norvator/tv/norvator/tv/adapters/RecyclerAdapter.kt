/*
 * Shows a fixed list of items as rows inflated from one layout, filling each row's two text views
 * from the item's title and subtitle. Rows whose item has a click action run it when tapped.
 */
package app.norvator.tv.norvator.tv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.openx.GridSpanAdapter
import nl.streamgroup.skylinkcz.R

/** A list of titled items (title and subtitle) of a page; an item with a click action runs it when tapped. */
class RecyclerAdapter(val items: List<Item>) : GridSpanAdapter<RecyclerAdapter.Holder>() {

    class Item(val title: String, val subtitle: String, val click: Runnable? = null)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)!!
        val subtitle: TextView = view.findViewById(R.id.subtitle)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.recording_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // Items without an action get a null listener, so a recycled row never keeps the click of
        // the item it showed before.
        holder.itemView.setOnClickListener(item.click?.let { click -> View.OnClickListener { click.run() } })
    }

    override fun getItemCount() = items.size
}
