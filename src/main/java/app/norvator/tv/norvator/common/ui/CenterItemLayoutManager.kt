package app.norvator.tv.norvator.common.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A list whose items can scroll to the middle: [centerOffset] px of padding before the first and after the last item. */
class CenterItemLayoutManager @JvmOverloads constructor(context: Context, orientation: Int, padding: Int = 0) :
    LinearLayoutManager(context, orientation, false) {

    var centerOffset: Int = padding
        set(value) {
            field = value
            requestLayout()
        }

    override fun getPaddingLeft(): Int = if (orientation == HORIZONTAL) centerOffset else super.getPaddingLeft()
    override fun getPaddingRight(): Int = if (orientation == HORIZONTAL) centerOffset else super.getPaddingRight()
    override fun getPaddingTop(): Int = if (orientation == VERTICAL) centerOffset else super.getPaddingTop()
    override fun getPaddingBottom(): Int = if (orientation == VERTICAL) centerOffset else super.getPaddingBottom()
}
