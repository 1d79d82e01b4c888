package ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import nl.streamgroup.skylinkcz.R

/** Style helpers for the TV-API views. */
object TextViewUtils {
    private const val MAX_FIXED_TABS = 3

    /** The TV-API text appearance on each text view of the tree. */
    fun applyStyles(view: View) {
        if (view is TextView) setTextAppearance(view, android.R.style.TextAppearance_Material_Body1)
        if (view is ViewGroup) for (i in 0 until view.childCount) applyStyles(view.getChildAt(i))
    }

    /** The tabs' colours; they scroll when there are more than fit side by side. */
    fun updateTabs(tabs: TabLayout) {
        tabs.tabMode = if (tabs.tabCount > MAX_FIXED_TABS) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
        tabs.setTabTextColors(ContextCompat.getColor(tabs.context, R.color.smc_color_menu_submenu_text),
            ContextCompat.getColor(tabs.context, R.color.primary))
    }

    fun updateTabIndicator(tabs: TabLayout) = tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(tabs.context, R.color.primary))

    /** The view holder of the pager's page at [position], if the page is built. */
    fun getHolderAt(pager: ViewPager2, position: Int): RecyclerView.ViewHolder? =
        (pager.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position)


    /** Full width, content height, when the view has no layout params yet. */
    fun applyLayoutDefaults(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** A full-screen view (the shorts): fills its parent when it has no layout params yet. */
    fun setup(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun setTextAppearance(textView: TextView, style: Int) = TextViewCompat.setTextAppearance(textView, style)
}
