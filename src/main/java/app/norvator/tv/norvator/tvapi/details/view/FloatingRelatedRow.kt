/*
 * Builds a horizontal strip of uppercase text items from RelatedRowData, and reports item clicks
 * by key and scroll offsets through RowCallback. bindData replaces all items and stores the
 * callback. It then calls scheduleScrollRestore, which applies the offset supplied by the callback
 * on a later message-loop turn. The scroll listener is detached during that restore, so the
 * programmatic jump is not reported back as a user scroll.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ds.models.view_resources.Resource
import related.RelatedRowData
import nl.streamgroup.skylinkcz.R
import ui.TextViewUtils
import java.util.Locale

/**
 * A floating, horizontally scrolling row of related items.
 */
class FloatingRelatedRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * getScrollPosition supplies the offset to restore, or null to leave the row where it is.
     */
    interface RowCallback {
        fun onScrolled(scrollX: Int, scrollY: Int)
        fun onItemSelected(key: String)
        fun onItemsLoaded(itemData: Resource<RelatedRowData>)
        fun getScrollPosition(): Int?
    }

    private val container: LinearLayout
    private val horizontalScrollView: HorizontalScrollView
    /**
     * Null until bindData, so scroll events before then are dropped.
     */
    private var callback: RowCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.related_rows_item, this, true)
        TextViewUtils.applyLayoutDefaults(this)
        background = ColorDrawable(ContextCompat.getColor(context, R.color.background))

        container = findViewById(R.id.row_container)!!
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view)!!
        attachScrollListener()
    }

    private fun attachScrollListener() {
        // Only the horizontal offset is forwarded; the vertical value is always reported as 0.
        horizontalScrollView.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            callback?.onScrolled(scrollX, 0)
        }
    }

    /**
     * The same style serves as both theme wrapper and text appearance. A click sends the key, not
     * the shown text.
     */
    private fun createItemView(text: String, key: String, isSelected: Boolean, callback: RowCallback): AppCompatTextView {
        return AppCompatTextView(ContextThemeWrapper(context, R.style.TextBig_Select)).apply {
            id = View.generateViewId()
            TextViewUtils.setTextAppearance(this, R.style.TextBig_Select)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Locale.ROOT keeps uppercasing independent of the device language.
            this.text = text.uppercase(Locale.ROOT)
            this.isSelected = isSelected
            setOnClickListener { callback.onItemSelected(key) }
        }
    }

    /**
     * Populate the row with the provided data.
     *
     * @param data Related-row data containing the display items.
     * @param callback Interface for communicating selection, scrolling and loading events.
     */
    fun bindData(data: RelatedRowData, callback: RowCallback) {
        this.callback = callback
        // Clearing first keeps repeated binds from stacking duplicate items.
        container.removeAllViews()
        // Items whose key equals selectedKey get the selected state; if none matches, nothing is
        // highlighted.
        val selectedKey = data.selectedKey()
        data.items().forEach { (key, value) ->
            container.addView(
                createItemView(
                    text = value,
                    key = key,
                    isSelected = key == selectedKey,
                    callback = callback
                )
            )
        }
        scheduleScrollRestore()
    }

    /**
     * Restore the previously saved scroll offset if available.
     */
    fun scheduleScrollRestore() {
        // Detached first because scrollTo fires the scroll-change listener synchronously, which
        // would echo the restored offset back through onScrolled.
        horizontalScrollView.setOnScrollChangeListener(null)
        // Posting defers the restore until after the pending layout, when the new items have
        // widths to scroll over. The listener is reattached even when no position is returned.
        horizontalScrollView.post {
            callback?.getScrollPosition()?.let { x -> horizontalScrollView.scrollTo(x, 0) }
            attachScrollListener()
        }
    }
}
