/*
 * Runs the model's channel click action whenever the view is tapped.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.view.View

internal class ChannelClickListener(private val model: EpgSliderItemModel) : View.OnClickListener {
    override fun onClick (v: View) {
        model.channelClickAction().invoke()
    }
}
