/*
 * Labels the time line's slots with their start times in 30-minute steps from midnight, one
 * TextView per slot inflated from time_line_item.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalTime

/** The time line's half-hour slots of one day, each labelled with its start ("00:00" ... "24:00"). */
class TimeLineAdapter : RecyclerView.Adapter<TimeLineAdapter.SlotHolder>() {

    class SlotHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SlotHolder(LayoutInflater.from(parent.context).inflate(R.layout.time_line_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        /**
         * Position 3 reads 01:30. LocalTime wraps at midnight, so the last slot is set to 24:00 by
         * hand instead of reading 00:00.
         */
        holder.label.text = if (position == itemCount - 1) "24:00" else LocalTime.MIDNIGHT.plusMinutes(30 * position).toString("HH:mm")
    }

    override fun getItemCount(): Int = TimeLineView.SLOT_COUNT
}
