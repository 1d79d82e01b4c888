/*
 * Callback contract for a channel click, receiving the Context and the Channel.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.channel.Channel

interface ChannelClickListener {
    fun onChannelClicked(context: Context, channel: Channel)
}
