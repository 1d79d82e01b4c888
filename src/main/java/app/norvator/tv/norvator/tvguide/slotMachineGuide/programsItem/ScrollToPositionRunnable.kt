/*
 * Scrolls the layout manager to whatever position the shared AtomicReference holds when run, not
 * when constructed; a null position throws.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import androidx.recyclerview.widget.LinearLayoutManager

import java.util.concurrent.atomic.AtomicReference

internal class ScrollToPositionRunnable(private val manager: LinearLayoutManager, private val ref: AtomicReference<Int?>, private val offset: Int) : Runnable {

    override fun run() {
        manager.scrollToPositionWithOffset(ref.get()!!, offset)
    }
}
