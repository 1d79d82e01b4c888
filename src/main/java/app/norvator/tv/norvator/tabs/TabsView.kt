package app.norvator.tv.norvator.tabs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.norvator.tv.norvator.views.BaseTvView
import com.google.android.material.tabs.TabLayout
import nl.streamgroup.skylinkcz.R

/**
 * Tab pages of a screen: a tab strip over a ViewPager whose pages are views built from each [TabItem]'s
 * class with its (Context, Bundle) constructor. The strip shows when there is more than one tab (or
 * after [showTabs]); [showEmpty] puts the "nothing here" text in place of the pages.
 */
class TabsView(activity: Activity) : LinearLayout(activity) {

    /** One page: its title, the view class built for it and the arguments it is built with. */
    class TabItem(val title: String, val view: Class<out View>, val arguments: Bundle)

    private val tabLayout = TabLayout(activity)
    private val viewPager = ViewPager(activity)
    private val emptyView = TextView(activity)
    private val pages = mutableMapOf<Int, View>()
    private var items: List<TabItem> = emptyList()
    private var tabsForced = false

    private val adapter = object : PagerAdapter() {
        override fun getCount() = items.size
        override fun getPageTitle(position: Int): CharSequence = items[position].title
        override fun isViewFromObject(view: View, any: Any) = view === any
        override fun getItemPosition(any: Any): Int =
            pages.entries.firstOrNull { it.value === any }?.key ?: POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = items[position]
            val page = item.view.getConstructor(android.content.Context::class.java, Bundle::class.java)
                .newInstance(context, item.arguments)
            container.addView(page)
            pages[position] = page
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
            if (pages[position] === any) pages.remove(position)
        }
    }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        viewPager.id = R.id.tabs_view_pager
        emptyView.setText(R.string.tabs_empty)
        emptyView.visibility = GONE
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        viewPager.adapter = adapter
        setup()
        updateTabStrip()
    }

    /** Links the tab strip to the pages. */
    fun setup() = tabLayout.setupWithViewPager(viewPager)

    fun showTabs() {
        tabsForced = true
        updateTabStrip()
    }

    fun setData(list: List<TabItem>) {
        pages.clear()
        items = list
        adapter.notifyDataSetChanged()
        showEmpty(false)
        updateTabStrip()
    }

    fun getData(): List<TabItem> = items

    /** Adds [bundle] to the arguments of tab [index]; a page already built gets it as its update. */
    fun updateTab(bundle: Bundle, index: Int) {
        val item = items.getOrNull(index) ?: return
        item.arguments.putAll(bundle)
        (pages[index] as? BaseTvView)?.onBundleUpdate(bundle)
    }

    fun updateTabArguments(bundle: Bundle, index: Int) = updateTab(bundle, index)

    fun setViewPagerOffscreenPageLimit(limit: Int) {
        viewPager.offscreenPageLimit = limit
    }

    fun setSelected(index: Int) {
        if (index in items.indices) viewPager.currentItem = index
    }

    fun getSelected(): Int = viewPager.currentItem

    /** The page built for tab [index], if it is built. */
    fun getPage(index: Int): View? = pages[index]

    fun showEmpty(empty: Boolean) {
        emptyView.visibility = if (empty) VISIBLE else GONE
        viewPager.visibility = if (empty) GONE else VISIBLE
        updateTabStrip()
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = viewPager.addOnPageChangeListener(listener)

    fun release() {
        viewPager.clearOnPageChangeListeners()
        viewPager.adapter = null
        pages.clear()
    }

    private fun updateTabStrip() {
        tabLayout.visibility = if (emptyView.visibility != VISIBLE && (tabsForced || items.size > 1)) VISIBLE else GONE
    }
}
