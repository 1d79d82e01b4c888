/*
 * Builds each card in code as a vertical LinearLayout with two TextViews. The title is bound to
 * the first child and the start time to the second, by child index, so view creation and binding
 * must keep that order.
 */
package app.norvator.tv.norvator.catchups

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.openx.GridSpanAdapter
import org.joda.time.DateTime

/** The catch-ups grid: a card per programme with its title and when it was aired. */
class CatchupsAdapter(private val programs: List<Program>) : GridSpanAdapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val card = LinearLayout(parent.context)
        card.orientation = LinearLayout.VERTICAL
        card.addView(TextView(parent.context))
        card.addView(TextView(parent.context))
        return object : RecyclerView.ViewHolder(card) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val program = programs[position]
        // The pattern "d.M. HH:mm" prints a programme starting on 5 March at 20:15, in the default
        // time zone, as 5.3. 20:15.
        val card = holder.itemView as LinearLayout
        (card.getChildAt(0) as TextView).text = program.title
        (card.getChildAt(1) as TextView).text = DateTime(program.startTime).toString("d.M. HH:mm")
    }

    override fun getItemCount() = programs.size
}
