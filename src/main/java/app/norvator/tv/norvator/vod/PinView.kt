/*
 * An EditText that shows its input as a row of dots instead of text. onDraw paints a filled circle
 * for each position that holds a character and an empty circle otherwise, across dotCount
 * positions read from the PinView styleable (default 4). onMeasure forces an exact size built from
 * dot size, spacing and padding. Click and editor-action listeners given by callers are only
 * stored, then called from wrapper listeners set on the superclass, so a click can first move the
 * selection to the end. The cursor, long click, suggestions and the selection action mode are all
 * turned off.
 */
package app.norvator.tv.norvator.vod

import nl.streamgroup.skylinkcz.R.styleable as StyleableRes
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import d0.ViewHelper
import nl.streamgroup.skylinkcz.R

class PinView(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs) {
    private val spaceDouble =
        context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
    private val dotDimen = context.resources.getDimensionPixelSize(R.dimen.pinIconSize)
    private var dotCount = DEFAULT_DOT_SIZE
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
    }

    init {
        readAttributes(attrs)
    }

    /**
     * These initializers run after the init block above, so they set both fields to null after
     * initView; the wrappers read them only when an event arrives, so listeners set later still
     * take effect.
     */
    private var onClickListener: OnClickListener? = null
    private var onEditorActionListener: OnEditorActionListener? = null

    private fun readAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, StyleableRes.PinView).run {
            try {
                // index 0 of the PinView styleable holds the dot count
                dotCount = getInteger(0, DEFAULT_DOT_SIZE)
            } catch (e: Exception) {
            } finally {
                // The TypedArray is recycled in finally, so it is released even when reading the
                // value throws.
                recycle()
            }
        }
        initView()
    }

    override fun isSuggestionsEnabled(): Boolean {
        return false
    }

    fun initView() {
        isCursorVisible = false
        isLongClickable = false
        // Returning false from onCreateActionMode keeps the copy/paste selection mode from
        // starting.
        customSelectionActionModeCallback = object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onDestroyActionMode(mode: ActionMode) {
            }
        }
        maxLines = 1
        setBackgroundColor(Color.TRANSPARENT)
        installClickListener()
        installEditorActionListener()
    }

    /**
     * This goes through super because the overridden setOnClickListener below only stores the
     * caller's listener.
     */
    private fun installClickListener() = super.setOnClickListener {
        // Moving the selection to the end makes new digits append rather than insert in the
        // middle.
        setSelection(text?.length ?: 0)
        onClickListener?.onClick(it)
    }

    private fun installEditorActionListener() = super.setOnEditorActionListener { v, actionId, event ->
        onEditorActionListener?.onEditorAction(v, actionId, event) ?: false
    }

    /**
     * Passing null clears only the caller's listener; the wrapper installed in initView stays
     * registered.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    override fun setOnEditorActionListener(onEditorActionListener: OnEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            setSelection(text?.length ?: 0)
        }
    }

    /**
     * The view is left GONE, so the caller must make it visible again before reuse.
     */
    fun reset() {
        visibility = View.GONE
        text?.clear()
        ViewHelper.hideKeyboard(this)
    }

    /**
     * With text "12", positions 0 and 1 give true and positions 2 and 3 give false.
     */
    private fun hasCharAt(position: Int) = text?.getOrNull(position) != null

    override fun onDraw(canvas: Canvas) {
        val dotEmptyDrawable = ContextCompat.getDrawable(context, R.drawable.pin_circle_empty)
        val dotEmptyBitmap = dotEmptyDrawable?.toBitmap(dotDimen, dotDimen)
        val dotFullDrawable = ContextCompat.getDrawable(context, R.drawable.pin_circle)
        val dotFullBitmap = dotFullDrawable?.toBitmap(dotDimen, dotDimen)
        // If either drawable cannot be loaded, normal EditText text drawing is used instead.
        if (dotEmptyBitmap == null || dotFullBitmap == null) {
            super.onDraw(canvas)
            return
        }

        for (position in 0 until dotCount) {
            // Example: with dotDimen 24 and spaceDouble 16, the dot at position 2 starts at x =
            // 2*24 + 2*16 = 80; characters past dotCount get no dot.
            val fl = position * dotDimen + position * spaceDouble.toFloat()
            canvas?.drawBitmap(if (hasCharAt(position)) dotFullBitmap else dotEmptyBitmap, fl, 0.0f, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure runs first, then its result is replaced, so the parent's constraints
        // never change the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        getCalculatedMeasureSpecSize().run {
            setMeasuredDimension(this.widthMeasureSpec, this.heightMeasureSpec)
        }
    }

    private fun getCalculatedMeasureSpecSize(): MeasureSpecSize {
        // Example: 4 dots of 24 px with 16 px spacing and no padding give 4*24 + 3*16 = 144 px.
        val neededWidth = dotDimen * dotCount + spaceDouble * (dotCount - 1) + paddingStart + paddingEnd
        val neededHeight = dotDimen + paddingTop + paddingBottom
        return MeasureSpecSize(
            View.MeasureSpec.makeMeasureSpec(neededWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(neededHeight, View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * Holds the raw entered text, or null when the text is null.
     */
    val pin get() = text?.toString()

    data class MeasureSpecSize(
        val widthMeasureSpec: Int,
        val heightMeasureSpec: Int,
    )

    companion object {
        private const val DEFAULT_DOT_SIZE = 4
    }
}
