/*
 * Callback contract for a click, receiving a Context and the clicked LpvrRecording.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording

interface LpvrRecordingClickListener {
    fun onLpvrRecordingClicked(context: Context, recording: LpvrRecording)
}
