/*
 * Renders one horizontal row with a name and a check icon, where the checked state switches icon
 * visibility, text color and typeface together. Typefaces given to setFonts are only applied by
 * the next setChecked call, so set the fonts before the checked state.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import eg.R

class CheckableItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var itemName: TextView
    private lateinit var checkedIcon: FontImageView
    private var isChecked = false
    /**
     * Both typefaces stay null until setFonts is called.
     */
    private var boldFont: Typeface? = null
    private var regularFont: Typeface? = null

    init {
        val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.size_0x46)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.size_0x28)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        // Inflating with this as root attaches the layout's children directly, so the lookups
        // below find them.
        inflate(
            context,
            R.layout.view_checkable_item,
            this
        )

        orientation = HORIZONTAL

        // The non-null assertion fails at construction if the layout lacks this id.
        itemName = findViewById(R.id.item_name)!!
        checkedIcon = findViewById(R.id.checked_icon)!!
    }

    fun setFonts(bold: Typeface?, regular: Typeface?) {
        boldFont = bold
        regularFont = regular
    }

    fun getItemName() = itemName.text ?: ""

    fun setChecked(checked: Boolean) {
        isChecked = checked
        updateCheckedState(checked)
    }

    fun setItemName(name: String) {
        // capitalize only upper-cases the first character, so "news" becomes "News".
        itemName.text = name.capitalize()
    }

    private fun updateCheckedState(checked: Boolean) {
        // INVISIBLE keeps the icon's space, so unchecked rows line up with the checked one.
        checkedIcon.visibility = if (checked) VISIBLE else View.INVISIBLE

        if (checked) {
            itemName.setTextColor(ContextCompat.getColor(itemName.context, R.color.smc_color_menu_text_selected))
            itemName.typeface = boldFont
        } else {
            itemName.setTextColor(ContextCompat.getColor(itemName.context, R.color.smc_color_menu_submenu_text))
            itemName.typeface = regularFont
        }
    }
}
