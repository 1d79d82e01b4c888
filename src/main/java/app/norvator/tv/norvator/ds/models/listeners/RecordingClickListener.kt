/*
 * Callback contract, onRecClick, receiving the Context together with both the clicked Recording
 * and a Program.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording

interface RecordingClickListener {
    fun onRecClick(context: Context, recording: Recording, program: Program)
}
