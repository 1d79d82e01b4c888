/*
 * On tap, runs the program's click action, or the default action when that chain yields null.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.view.View

internal class ProgramImageClickListener(private val model: EpgSliderItemModel) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!(model.programInfo()?.onClickAction()?.invoke() != null)) {
            model.defaultClickAction().invoke()
        }
    }
}
