/*
 * Builds a filter panel for a list screen: a floating button placed at the bottom end of the
 * coordinator layout, and a hidden, scrolling column of checkboxes laid over the content. Options
 * come from the source's loadFilters callback into show, which rebuilds the checkboxes and keeps
 * the list in filters. Each checkbox writes straight into its Filter, so apply only has to pick
 * the selected ones and hand them back to the source.
 */
package app.norvator.tv.norvator.tvguide

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import nl.streamgroup.skylinkcz.R

/**
 * The filter panel of a list screen: a button at the bottom of the screen opens the list of options
 * over the content; pressing it again applies the checked options through the source and closes it.
 */
class FilterPanel(
    activity: Activity,
    coordinatorLayout: CoordinatorLayout?,
    private val source: FilterContract.FilterSource,
    savedInstanceState: Bundle?,
    content: ViewGroup
) : FilterContract.FilterView, FilterContract.FilterPresenter {

    private val fab = FloatingActionButton(activity)
    private val options = LinearLayout(activity)
    private val panel = ScrollView(activity)
    /**
     * The list last shown; the checkboxes flip isSelected on these same objects, so apply reads
     * the user's ticks from here.
     */
    private var filters: List<Filter> = emptyList()

    init {
        fab.id = R.id.filterFab
        fab.setImageResource(android.R.drawable.ic_menu_sort_by_size)
        fab.contentDescription = activity.getString(R.string.filter_title)
        val fabParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        fabParams.gravity = Gravity.BOTTOM or Gravity.END
        val margin = activity.resources.getDimensionPixelSize(R.dimen.spaceDouble)
        fabParams.setMargins(margin, margin, margin, margin)
        // With a null coordinatorLayout the button is never attached, though getApplyFab still
        // returns it.
        coordinatorLayout?.addView(fab, fabParams)

        options.orientation = LinearLayout.VERTICAL
        options.setPadding(margin, margin, margin, margin)
        panel.id = R.id.filterPanel
        panel.setBackgroundColor(0xFFFFFFFF.toInt())
        panel.addView(options)
        panel.visibility = View.GONE
        content.addView(panel, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // One button both opens the panel and, when it is showing, closes it and applies the
        // choice.
        fab.setOnClickListener { if (panel.visibility == View.VISIBLE) apply() else open() }
        loadOptions()
    }

    override fun getApplyFab(): View = fab

    override fun getPresenter(): FilterContract.FilterPresenter = this

    override fun saveState(state: Bundle) = source.saveState(state)

    /** The options again, and the kept choice filters the screen's list again (its content brought up to date). */
    override fun reload() {
        loadOptions()
        // Options are asked for first, then the kept choice filters the list again.
        source.restoreFilters()
    }

    private fun loadOptions() {
        source.loadFilters(object : ResultListener<List<Filter>> {
            override fun give(model: List<Filter>) = show(model)
        })
    }

    private fun show(loaded: List<Filter>) {
        filters = loaded
        // Each load replaces every row, the title first, so repeated loads never stack options.
        options.removeAllViews()
        val title = TextView(options.context)
        title.setText(R.string.filter_title)
        options.addView(title)
        loaded.forEach { filter ->
            val box = CheckBox(options.context)
            box.text = filter.name
            box.isChecked = filter.isSelected
            // A tick changes the Filter at once, before any apply.
            box.setOnCheckedChangeListener { _, checked -> filter.isSelected = checked }
            options.addView(box)
        }
    }

    private fun open() {
        // Each opening asks the source again, so the boxes show its current marks.
        loadOptions()
        panel.visibility = View.VISIBLE
        // Keeps the panel drawn above views added to the content after it.
        panel.bringToFront()
    }

    private fun apply() {
        panel.visibility = View.GONE
        // For example, with three options and only the second ticked, the source gets a list of
        // one.
        source.applyFilters(filters.filter { it.isSelected })
    }
}
