/*
 * Callback contract for a click on an LpvrRecurringRecording, receiving the Context and that
 * recurring recording.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording

interface LpvrRecurringRecordingClickListener {
    fun onLpvrRecurringRecordingClicked(
        context: Context,
        recurringRecording: LpvrRecurringRecording
    )
}
