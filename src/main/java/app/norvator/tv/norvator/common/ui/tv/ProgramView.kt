/*
 * Each update reschedules itself a minute later until the programme has ended, and then calls the
 * finish listener instead of rescheduling. setProgram restarts the cycle, and detaching from the
 * window stops it.
 */
package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.model.program.Program

/** Progress bar of a running programme: filled by the part already aired, updated each minute; says when it ends. */
class ProgramView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    private var program: Program? = null
    private var finishListener: ProgramFinishListener? = null
    private val tick = Runnable { update() }

    init {
        max = MAX
    }

    fun setProgram(program: Program?) {
        this.program = program
        update()
    }

    fun setProgramFinishListener(listener: ProgramFinishListener) {
        finishListener = listener
    }

    private fun update() {
        // Dropping the pending tick first keeps only one tick scheduled when setProgram is called
        // again.
        removeCallbacks(tick)
        val p = program ?: return run { progress = 0 }
        val now = System.currentTimeMillis()
        // Length is at least 1 ms, so a zero-length programme cannot divide by zero. Elapsed time
        // is clamped to the programme, so a programme 30 of its 60 minutes in gives 500 of 1000.
        val length = (p.endTime - p.startTime).coerceAtLeast(1)
        progress = (((now - p.startTime).coerceIn(0, length) * MAX) / length).toInt()
        if (now >= p.endTime) finishListener?.onProgramFinished(p.locId) else postDelayed(tick, UPDATE_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX = 1000
        const val UPDATE_MS = 60_000L
    }
}
