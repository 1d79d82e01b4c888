package app.norvator.tv.norvator.tabs

import android.os.Bundle

/**
 * Keeps the selected tab of a [TabsView] across a screen's re-creation: [save] puts it in the saved
 * state, [restore] reads it back (or, with [reset], forgets it), [apply] selects it once the tabs are set.
 * Each operation has the names its callers use.
 */
class TabPageStateManager {
    private var selected = -1

    fun save(outState: Bundle, tabsView: TabsView) {
        outState.putInt(SELECTED_TAB, tabsView.getSelected())
    }

    fun restore(savedState: Bundle?, reset: Boolean) {
        selected = if (reset || savedState == null) -1 else savedState.getInt(SELECTED_TAB, -1)
    }

    fun apply(tabsView: TabsView, items: List<TabsView.TabItem>) {
        if (selected in items.indices) tabsView.setSelected(selected)
        selected = -1
    }

    fun saveState(outState: Bundle, tabsView: TabsView) = save(outState, tabsView)
    fun restoreState(savedState: Bundle?, reset: Boolean) = restore(savedState, reset)
    fun applyTabItems(tabsView: TabsView, items: List<TabsView.TabItem>) = apply(tabsView, items)
    fun bindTabs(tabsView: TabsView, items: List<TabsView.TabItem>) = apply(tabsView, items)

    private companion object {
        const val SELECTED_TAB = "tabs.selected"
    }
}
