/*
 * Turns each DiscoverySection into one row. Binding a row subscribes to ReplaysPresenter.items,
 * which caches a Single per section. The first ROW_ITEMS items go into the row, and "see all"
 * opens DiscoveryViewAllActivity with the section as JSON. Every subscription lives in one
 * CompositeDisposable that is cleared when the activity is destroyed. The reload methods drop the
 * presenter's cache for some section types and rebind those rows.
 */
package app.norvator.tv.norvator.homepage.m7discovery

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.homepage.m7discovery.view_all.DiscoveryViewAllActivity
import app.norvator.tv.norvator.model.home.DiscoveryPageElements
import app.norvator.tv.norvator.model.home.DiscoverySection
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import nl.streamgroup.skylinkcz.R

/**
 * The home page's sections, one row each: the title, the first items the backend holds for it, and
 * "more" that opens the whole section. Loading stops when the activity is destroyed.
 */
class ReplaysAdapter(private val activity: AppCompatActivity, private val presenter: ReplaysPresenter) :
    RecyclerView.Adapter<ReplaysAdapter.SectionHolder>() {

    private var sections: List<DiscoverySection> = emptyList()
    /**
     * Holds each row's current subscription. clear() disposes them all but keeps the container
     * usable for later adds.
     */
    private val disposables = CompositeDisposable()

    init {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposables.clear()
        })
    }

    /** The sections in the configured order; a type the app does not know is left out. */
    fun setSections(sections: List<DiscoverySection>) {
        this.sections = sections.filter { it.type != DiscoveryPageElements.UNSUPPORTED }
        notifyDataSetChanged()
    }

    /**
     * Only NPVR sections are loaded again. The other rows keep their cached items.
     */
    fun onRecordingsChanged() = reload(setOf(DiscoveryPageElements.NPVR))

    /** What the user may watch or has rented changed: every section is loaded anew. */
    fun onOfferChanged() = reload(null)

    /**
     * The presenter drops its cached Singles first. The rows marked changed are then rebound, and
     * bind asks the presenter again, which starts a new request. A null set matches every section.
     */
    private fun reload(types: Set<DiscoveryPageElements>?) {
        presenter.reload(types)
        sections.forEachIndexed { position, section -> if (types == null || section.type in types) notifyItemChanged(position) }
    }

    override fun getItemCount() = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionHolder(LayoutInflater.from(parent.context).inflate(R.layout.discovery_section_row, parent, false))

    override fun onBindViewHolder(holder: SectionHolder, position: Int) = holder.bind(sections[position])

    inner class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.section_title)!!
        private val seeAll = view.findViewById<TextView>(R.id.section_see_all)!!
        private val message = view.findViewById<TextView>(R.id.section_message)!!
        private val assets = view.findViewById<ViewGroup>(R.id.section_assets)!!
        private var loading: Disposable? = null

        // Holders are recycled, so every view is reset before the new section's items arrive.
        fun bind(section: DiscoverySection) {
            title.text = section.title
            seeAll.text = section.more?.title ?: activity.getString(R.string.discovery_see_all)
            seeAll.visibility = View.GONE
            message.visibility = View.GONE
            assets.removeAllViews()
            // remove() also disposes the previous subscription. A late result for the row's old
            // section therefore cannot land in this recycled row.
            loading?.let { disposables.remove(it) }
            // Results arrive on the main thread through the presenter's Single. Any error shows
            // the load error message.
            loading = presenter.items(section).subscribe({ show(section, it) }, { showMessage(R.string.discovery_load_error) })
            disposables.add(loading!!)
        }

        // An empty list shows the empty message. With 7 items, 5 are shown and "see all" appears.
        // With 3 items and no section.more, the button stays hidden.
        private fun show(section: DiscoverySection, items: List<DiscoveryItem>) {
            if (items.isEmpty()) showMessage(R.string.discovery_empty)
            items.take(ROW_ITEMS).forEach { assets.addView(itemView(assets, it)) }
            if (items.size > ROW_ITEMS || section.more != null) {
                seeAll.visibility = View.VISIBLE
                seeAll.setOnClickListener {
                    // The section travels as Gson JSON in the extra, so the full view can rebuild
                    // it from that text.
                    activity.startActivity(Intent(activity, DiscoveryViewAllActivity::class.java)
                        .putExtra(DiscoveryViewAllActivity.EXTRA_CONTENT_TYPE, Gson().toJson(section)))
                }
            }
        }

        private fun showMessage(text: Int) {
            message.setText(text)
            message.visibility = View.VISIBLE
        }
    }

    companion object {
        /** Items a row shows; "more" shows them all. */
        const val ROW_ITEMS = 5

        /**
         * Also used by the full view. A null subtitle is shown as empty text.
         */
        fun itemView(parent: ViewGroup, item: DiscoveryItem): View {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.discovery_item, parent, false)
            view.findViewById<TextView>(R.id.title)!!.text = item.title
            view.findViewById<TextView>(R.id.subtitle)!!.text = item.subtitle.orEmpty()
            return view
        }
    }
}
