/*
 * Reads half the height of the nested vertical_recycler_view and stores it both as the item view's
 * center height and as the layout manager's center offset.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import androidx.recyclerview.widget.RecyclerView

import nl.streamgroup.skylinkcz.R as ViewIds
import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager

internal class CenterScrollRunnable(private val recyclerView: RecyclerView, private val view: SlotMachineGuideProgramsItemView, private val manager: CenterItemLayoutManager) : Runnable {

    override fun run() {
        // Before layout the height is 0; a 600-pixel list gives 300.
        val v = recyclerView.findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!
        view.centerPositionHeight = v.height / 2
        recyclerView.findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.let {
            val centerOffset = it.height / 2
            manager.centerOffset = centerOffset
        }
    }
}
