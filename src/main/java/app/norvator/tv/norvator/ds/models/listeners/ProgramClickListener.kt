/*
 * Callback contract for a program click, receiving the Context together with both the Channel and
 * the Program.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

interface ProgramClickListener {
    fun onProgramClicked(context: Context, channel: Channel, program: Program)
}
