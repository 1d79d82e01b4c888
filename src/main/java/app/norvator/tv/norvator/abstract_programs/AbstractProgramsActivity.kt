/*
 * Base for drawer sections that show a plain list of labels. onCreate titles the screen from the
 * subclass's string, puts a RecyclerView inside an EmptyLayout in the content frame, and starts
 * the presenter from createPresenter. The presenter reports back through showItems or showError,
 * and each call installs a new adapter.
 */
package app.norvator.tv.norvator.abstract_programs

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import io.reactivex.Maybe
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.EmptyLayout

/** A drawer section that lists the kinds of programmes it has (e.g. genres); the presenter fills the list. */
abstract class AbstractProgramsActivity : BaseDrawerActivity() {

    /**
     * Read from the application when the activity object is constructed, so subclasses can use it
     * in createPresenter.
     */
    val dataProvider: DataProvider = ExApplication.getDataProvider()
    private lateinit var list: EmptyableRecyclerView

    @StringRes
    abstract fun getTabNameRes(): Int

    abstract fun getTabIndex(): Int

    abstract fun createPresenter(destroyEvent: Maybe<Boolean>): AbstractProgramsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleRes(getTabNameRes())
        val frame = EmptyLayout(this)
        list = EmptyableRecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        frame.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentLayout.addView(frame)
        // destroyEvent emits once in BaseActivity.onDestroy, and the presenter is not kept in a
        // field here.
        createPresenter(destroyEvent).start()
    }

    /** Lists [items]; a click on one calls [onClick] with its position. */
    fun showItems(items: List<String>, onClick: (Int) -> Unit) {
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // simple_list_item_1 has a single TextView as its root, which is why
                // onBindViewHolder can cast itemView to TextView.
                val item = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = items[position]
                // Reports the position the row was bound at; the items of this adapter never
                // change, so it stays valid.
                holder.itemView.setOnClickListener { onClick(position) }
            }

            override fun getItemCount() = items.size
        }
    }

    /** The list could not be loaded: says so in its place. */
    fun showError(@StringRes message: Int) {
        // Removes any earlier rows before the message is set.
        showItems(emptyList()) {}
        list.setEmptyText(message)
    }
}
