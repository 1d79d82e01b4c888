/*
 * Click listener that starts the playback activity for its channel, using the item view's context
 * rather than the clicked view.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.view.View

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.playback.PlaybackIntents

internal class PlayChannelClickListener(private val channel: Channel, private val view: SlotMachineGuideProgramsItemView) : View.OnClickListener {

    override fun onClick(v: View?) {
        view.context.startActivity(PlaybackIntents.createIntent(view.context, channel))
    }
}
