package app.norvator.tv.norvator.details2.replays

import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import nl.streamgroup.skylinkcz.R

/**
 * The replays of a channel, one row each (start time and title); a tap plays the programme when the user
 * may play replays and it is not among the earliest ones (from [setEarliestProgramsPosition] on: past the
 * replay period). The programme the player shows is marked while it plays.
 */
class ReplaysAdapter(private val onPlay: (Channel, Program) -> Unit) : RecyclerView.Adapter<ReplaysAdapter.Holder>() {
    private var programs: List<Program> = emptyList()
    private var channel: Channel? = null
    private var currentLocId: String? = null
    private var hasPurchasePermission = false
    private var isPlaying = false
    private var earliestProgramsPosition = 0

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setCurrentLocId(locId: String?) {
        currentLocId = locId
        notifyDataSetChanged()
    }

    fun setHasPurchasePermission(permission: Boolean) {
        hasPurchasePermission = permission
    }

    fun setEarliestProgramsPosition(position: Int) {
        earliestProgramsPosition = position
    }

    fun setPrograms(programs: List<Program>, channel: Channel) {
        this.programs = programs
        this.channel = channel
        notifyDataSetChanged()
    }

    fun setProgramPlayingStatus(playing: Boolean) {
        isPlaying = playing
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = programs[position]
        val context = holder.text.context
        val time = DateFormat.getTimeFormat(context).format(program.startTime)
        holder.text.text = if (isPlaying && program.locId == currentLocId)
            context.getString(R.string.replay_playing, time, program.title) else "$time  ${program.title}"
        val playable = hasPurchasePermission && position < earliestProgramsPosition
        holder.text.isEnabled = playable
        holder.text.setOnClickListener(if (playable) { _ -> onPlay(channel!!, program) } else null)
    }

    override fun getItemCount() = programs.size
}
