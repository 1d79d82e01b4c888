/*
 * Callback contract for a series click, receiving the Context, the SeriesRecording and a Program
 * alongside it.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.SeriesRecording

interface SeriesRecordingClickListener {
    fun onSeriesClicked(context: Context, series: SeriesRecording, program: Program)
}
