/*
 * Lists a day's programmes as rows built in code: start time, a title that takes the remaining
 * width, and an action button. The adapter holds no action logic. For each bound row it asks
 * Actions for the label and passes taps to Actions.run, so its owner decides both. setPrograms
 * replaces the whole list and redraws it.
 */
package app.norvator.tv.norvator.tvguide.tabs

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import org.joda.time.DateTime

/**
 * A channel's programmes of a day: time, title and the programme's action (play it live, play its
 * replay, record it), which [actions] names and runs.
 */
class ProgramsAdapter(private val actions: Actions) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Actions {
        /** The label of the programme's action, null when it has none. */
        fun actionOf(program: Program): String?

        fun run(program: Program)
    }

    private var programs: List<Program> = emptyList()

    fun setPrograms(programs: List<Program>) {
        this.programs = programs
        notifyDataSetChanged()
    }

    /**
     * Start is inclusive and end exclusive: at 20:00, a 19:00–20:00 programme does not match but a
     * 20:00–21:00 one does. The result is -1 when no programme covers the time.
     */
    fun positionAt(time: Long): Int = programs.indexOfFirst { it.startTime <= time && time < it.endTime }

    /**
     * Any recording change redraws every row, because the action label is asked for again on each
     * bind.
     */
    fun notifyRecordingChanged(recording: Recording) = notifyDataSetChanged()

    fun notifyLpvrRecordingChanged(recording: LpvrRecording, channelTitle: String) = notifyDataSetChanged()

    fun notifySeriesRecordingChanged(recording: SeriesRecording) = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.addView(TextView(parent.context))
        row.addView(TextView(parent.context), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(Button(parent.context))
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val program = programs[position]
        val row = holder.itemView as LinearLayout
        (row.getChildAt(0) as TextView).text = DateTime(program.startTime).toString("HH:mm ")
        (row.getChildAt(1) as TextView).text = program.title
        val action = row.getChildAt(2) as Button
        val label = actions.actionOf(program)
        // A null label hides the button. GONE, unlike INVISIBLE, lets the title take the button's
        // space.
        action.visibility = if (label == null) android.view.View.GONE else android.view.View.VISIBLE
        action.text = label
        action.setOnClickListener { actions.run(program) }
    }

    override fun getItemCount() = programs.size
}
