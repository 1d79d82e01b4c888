package app.norvator.tv.norvator.details2.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import nl.streamgroup.skylinkcz.R

/**
 * A titled block of the details half of the player screen: its title over a list. The subclass names the
 * title and sets up the list and its adapter; that happens when the block is first attached (after the
 * subclass's own fields are set).
 */
abstract class DetailsBaseView : LinearLayout {
    private var listReady = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.details_base_view, this)
    }

    abstract fun getTitle(): String

    abstract fun setupRecyclerView()

    abstract fun initAdapter()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!listReady) {
            listReady = true
            findViewById<TextView>(R.id.details_block_title)!!.text = getTitle()
            setupRecyclerView()
            initAdapter()
        }
    }
}
