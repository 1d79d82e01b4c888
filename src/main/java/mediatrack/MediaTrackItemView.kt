package mediatrack

import android.content.Context
import android.graphics.Typeface
import android.widget.FrameLayout
import tv.norvator.norvator_components.CheckableItemView

/** One row of a track picker: the component library's checkable item, with its checked state readable. */
class MediaTrackItemView(context: Context) : FrameLayout(context) {
    private val item = CheckableItemView(context)
    private var checked = false
    val isChecked: Boolean get() = checked

    init {
        addView(item)
    }

    fun setFonts(bold: Typeface?, regular: Typeface?) = item.setFonts(bold, regular)

    fun setChecked(checked: Boolean) {
        this.checked = checked
        item.setChecked(checked)
    }

    fun setItemName(name: String) = item.setItemName(name)
}
