/*
 * Base for home pages built on the drawer screen. A subclass picks the layout and calls setupPage
 * once. setupPage sets the title and fills the drawer's content layout with a vertical list driven
 * by a ReplaysAdapter. The adapter then loads each section's items on its own.
 */
package app.norvator.tv.norvator.homepage

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.homepage.m7discovery.ReplaysAdapter
import app.norvator.tv.norvator.model.home.DiscoverySection
import nl.streamgroup.skylinkcz.R

/** Base of the home pages, a drawer screen: the page layout with its toolbar, the page's sections in a list. */
abstract class HomepageNavigator : BaseDrawerActivity() {

    @LayoutRes
    open fun getLayoutResId(): Int = R.layout.one_frame_drawer_layout_collapsing_banner

    /**
     * The drawer screen asks for its layout here, and this passes it on to getLayoutResId, which
     * subclasses may override.
     */
    override fun getLayoutId(): Int = getLayoutResId()

    fun setupPage(@StringRes title: Int, sections: List<DiscoverySection>, adapter: ReplaysAdapter) {
        setTitleRes(title)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The list fills the content layout in both directions.
        contentLayout.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The sections are handed over only after the list is attached. The adapter's filtering
        // and change notification then reach a list that is already on screen.
        adapter.setSections(sections)
    }
}
