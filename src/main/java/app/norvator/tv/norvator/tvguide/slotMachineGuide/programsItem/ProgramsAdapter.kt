package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineViewModel
import nl.streamgroup.skylinkcz.R
import org.joda.time.DateTime

/**
 * A column's programmes, each as high as it is long (so that the columns line up by time); the one
 * at the guide's centre moment is highlighted. [onListShown] runs when a new list is in place.
 */
class ProgramsAdapter(context: Context, private val onListShown: () -> Unit) :
    ListAdapter<Program, RecyclerView.ViewHolder>(SAME_PROGRAM) {

    private val pxPerMinute = context.resources.getDimension(R.dimen.slotMachinePerMinute)
    private var viewModel: SlotMachineViewModel? = null
    private var centerPosition = -1

    fun setViewModel(viewModel: SlotMachineViewModel?) {
        this.viewModel = viewModel
    }

    fun setPrograms(programs: List<Program>, channel: Channel) {
        submitList(programs) { onListShown() }
    }

    private fun heightOf(program: Program) = (program.duration / MINUTE * pxPerMinute).toInt().coerceAtLeast(1)

    /** The programme airing at [timestamp], -1 when none. */
    fun findPositionForTimestamp(timestamp: Long): Int =
        currentList.indexOfFirst { it.startTime <= timestamp && timestamp < it.endTime }

    /** The first programme after [timestamp] (the last one when none starts later). */
    fun findPositionAfter(timestamp: Long): Int =
        currentList.indexOfFirst { it.startTime > timestamp }.takeIf { it >= 0 } ?: (itemCount - 1).coerceAtLeast(0)

    /** Offset that puts the top of the programme at [position] on the centre line. */
    fun getScrollOffset(position: Int): Int = 0

    /** Offset that puts [timestamp] within its programme on the centre line ([scrollToDetail]: the programme's top). */
    fun getScrollOffsetForTimestamp(timestamp: Long, scrollToDetail: Boolean): Int {
        val program = currentList.getOrNull(findPositionForTimestamp(timestamp)) ?: return 0
        if (scrollToDetail) return 0
        return -((timestamp - program.startTime) / MINUTE * pxPerMinute).toInt()
    }

    /** The moment on the centre line ([centerHeight]) when the programme at [position] is drawn from [itemTop]. */
    fun timestampAt(position: Int, itemTop: Int, centerHeight: Int): Long {
        val program = currentList.getOrNull(position) ?: return viewModel?.centerTimestamp ?: System.currentTimeMillis()
        val minutes = (centerHeight - itemTop) / pxPerMinute
        return (program.startTime + (minutes * MINUTE).toLong()).coerceIn(program.startTime, program.endTime - 1)
    }

    /** Highlights the programme at the guide's centre moment. */
    fun refreshCenterItem() {
        val position = viewModel?.let { findPositionForTimestamp(it.centerTimestamp) } ?: -1
        if (position == centerPosition) return
        val old = centerPosition
        centerPosition = position
        if (old >= 0) notifyItemChanged(old)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LinearLayout(parent.context)
        item.orientation = LinearLayout.VERTICAL
        item.addView(TextView(parent.context))
        item.addView(TextView(parent.context))
        return object : RecyclerView.ViewHolder(item) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val program = getItem(position)
        val item = holder.itemView as LinearLayout
        item.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, heightOf(program))
        (item.getChildAt(0) as TextView).text = DateTime(program.startTime).toString("HH:mm")
        (item.getChildAt(1) as TextView).text = program.title
        item.isActivated = position == centerPosition
        item.setBackgroundResource(if (item.isActivated) R.color.accent else android.R.color.transparent)
    }

    companion object {
        private const val MINUTE = 60_000L

        private val SAME_PROGRAM = object : DiffUtil.ItemCallback<Program>() {
            override fun areItemsTheSame(oldItem: Program, newItem: Program) = oldItem.locId == newItem.locId
            override fun areContentsTheSame(oldItem: Program, newItem: Program) = oldItem == newItem
        }
    }
}
