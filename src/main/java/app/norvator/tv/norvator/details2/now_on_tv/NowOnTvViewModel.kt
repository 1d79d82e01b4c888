package app.norvator.tv.norvator.details2.now_on_tv

import android.os.Handler
import android.os.Looper
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

/**
 * What the "now on TV" block shows of a programme: its title, channel and times, and whether it is
 * recorded (0 no, 1 the programme, 2 its series, 3 both). Tells its [ProgramFinishListener] when it ends.
 */
class NowOnTvViewModel(val program: Program, val channel: Channel, recordedType: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private val finished = Runnable { listener?.onProgramFinished(program.locId) }
    private var listener: ProgramFinishListener? = null
    /** Called when the recorded state changes (the binding shows it again). */
    var onChange: (() -> Unit)? = null

    var recordedType: Int = recordedType
        set(value) {
            field = value
            onChange?.invoke()
        }

    val title: String get() = program.title
    val isRecorded: Boolean get() = recordedType != 0

    fun setProgramFinishListener(listener: ProgramFinishListener) {
        this.listener = listener
        handler.removeCallbacks(finished)
        handler.postDelayed(finished, (program.endTime - System.currentTimeMillis()).coerceAtLeast(0))
    }

    /** Stops waiting for the programme's end (the block is gone). */
    fun clear() {
        handler.removeCallbacks(finished)
        listener = null
    }
}
