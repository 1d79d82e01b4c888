/*
 * On tap, runs the program's click action, doing nothing without program info.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.view.View

internal class ActionClickListener(private val model: EpgSliderItemModel) : View.OnClickListener {
    override fun onClick(v: View) {
        model.programInfo()?.onClickAction()?.invoke()
    }
}
