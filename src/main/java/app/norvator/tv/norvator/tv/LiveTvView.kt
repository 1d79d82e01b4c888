/*
 * Builds the live TV list and starts loading all channels at construction. The presenter first
 * calls showChannels with the list. It then calls showNow once per channel as each current
 * programme arrives, and each call redraws only that channel's row. The adapter holds the channels
 * and a map of current programmes keyed by langStationId, which the rows read when bound.
 */
package app.norvator.tv.norvator.tv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.PlaybackIntents
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.EmptyLayout

/** The live TV list: a row per channel with its number, its name and what it airs now; a tap plays the channel the user may play. */
class LiveTvView(activity: Activity) : EmptyLayout(activity) {

    private val list = EmptyableRecyclerView(activity)
    private val adapter = ChannelsAdapter()

    val presenter = LiveTvPresenter(this, activity)

    init {
        id = R.id.liveTvList
        list.layoutManager = LinearLayoutManager(activity)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        list.adapter = adapter
        list.setEmptyText(activity.getString(R.string.empty_view_all_list, activity.getString(R.string.channels)))
        // presenter is initialised before this block runs, so loading can start here; the empty
        // filter list means all channels.
        presenter.pushChannels(emptyList())
    }

    fun showChannels(channels: List<Channel>) {
        adapter.channels = channels
        adapter.notifyDataSetChanged()
    }

    fun showNow(channel: Channel, program: Program?) {
        // A missing programme or a failed lookup is stored as null, and its row shows an empty
        // second line.
        adapter.now[channel.langStationId] = program
        adapter.notifyItemChanged(adapter.channels.indexOf(channel))
    }

    fun showError() {
        // The list is emptied first, so its empty text, now the error message, is what shows.
        showChannels(emptyList())
        list.setEmptyText(R.string.channels_load_error)
    }

    private inner class ChannelsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var channels: List<Channel> = emptyList()
        val now = HashMap<Long, Program?>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.orientation = LinearLayout.VERTICAL
            // setPadding takes pixels, not dp.
            row.setPadding(24, 16, 24, 16)
            // onBindViewHolder reads these two TextViews by position: 0 holds the number and name,
            // 1 holds the current programme.
            row.addView(TextView(parent.context))
            row.addView(TextView(parent.context))
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = channels[position]
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).text = "${channel.number}  ${channel.title}"
            (row.getChildAt(1) as TextView).text = now[channel.langStationId]?.title ?: ""
            // The listener is set or cleared on every bind because rows are reused. Only a channel
            // the user may play that also has a stream gets one.
            row.setOnClickListener(if (channel.canUserPlayIt && channel.hasStream) View.OnClickListener {
                it.context.startActivity(PlaybackIntents.createIntent(it.context, channel)) } else null)
        }

        override fun getItemCount() = channels.size
    }
}
