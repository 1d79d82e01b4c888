/*
 * A multi-line text view that shows at most collapsedLineCount lines and, when the text is longer,
 * cuts the last visible line word by word until it plus an ellipsis and expandButtonText fit the
 * view width. setText stores new content as expandedText and requests layout. onLayout then
 * measures the result and calls ellipsizeCollapsedText, which builds collapsedText and hands it to
 * setShortenedText. That makes the trailing button text a clickable span whose callback restores
 * the full text. The collapsed flag is saved in a Bundle alongside the superclass state.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.norvator.tv.norvator.model.extensions.getLastWord
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.text.style.NorvatorClickableSpan
import kotlin.jvm.JvmOverloads
import navigation.getNavigation

/**
 * Appropriately ellipsize views with multiple lines. Read more will be added at the end of limited lines text.
 */
class ShowMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    companion object {
        /**
         * Matches runs of commas, periods and spaces, so a line ending in "end, " is cut back to
         * "end" before the ellipsis is added.
         */
        private val trimmedLastLineCharsRegex = Regex("[,. ]+")
    }

    private val dots = "…" // HORIZONTAL ELLIPSIS
    /**
     * onLayout only ellipsizes while this is true, so clearing it in onExpandClick keeps the full
     * text on later layouts.
     */
    private var isCollapsed = true
    private var collapsedText: CharSequence = ""
    private var expandedText: CharSequence = ""

    /**
     * Click callback that expands the text
     */
    private val onExpandClick: () -> Unit = {
        setText(expandedText)
        setMaxLines(Integer.MAX_VALUE)
        isCollapsed = false
    }

    private val tempTextBounds = Rect()

    var expandButtonText: String = ""
    /**
     * Must be at least 1, because the layout is indexed at collapsedLineCount - 1; the setter
     * re-runs layout only after the first layout has happened.
     */
    var collapsedLineCount: Int = 4
        set(value) {
            field = value
            if (isLaidOut) {
                requestLayout()
            }
        }

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun measureTextWidth(text: CharSequence): Int {
        // Measures the plain string's pixel bounds with the view's paint, so spans do not affect
        // the width.
        paint.getTextBounds(text.toString(), 0, text.length, tempTextBounds)
        return tempTextBounds.width()
    }

    private fun concatText(first: CharSequence, second: CharSequence): CharSequence {
        // Spans survive only when first is a SpannableStringBuilder; otherwise the result is a
        // plain String.
        return if (first is SpannableStringBuilder) {
            SpannableStringBuilder(first).append(second)
        } else first.toString() + second
    }

    private fun ellipsizeCollapsedText() {
        // Only reached when the layout has more than collapsedLineCount lines, so this line index
        // exists; with 4 lines it is the end offset of line index 3.
        val targetLineEnd = layout.getLineEnd(collapsedLineCount - 1)
        // Text up to the end of the last visible line
        collapsedText = subSequenceText(expandedText, 0, targetLineEnd)
        var lastLineText = trimTrailingPunctuation(getLastLineText())
        // Each pass drops the last word, so "the quick brown" becomes "the quick". It stops once
        // the line plus "… More" fits, or when the last word starts at offset 0.
        while (measureTextWidth(concatText(lastLineText, getDotsWithButton())) > width && !collapsedText.isBlank()) {
            val lastWord = lastLineText.lastIndexOf(lastLineText.getLastWord())
            if (lastWord > 0) {
                lastLineText = trimTrailingPunctuation(subSequenceText(lastLineText, 0, lastWord))
            } else {
                break
            }
        }
        val textLength = measureTextWidth(lastLineText)

        // Finds the trimmed line by its last occurrence; if it is not found, collapsedText keeps
        // every visible line without the ellipsis.
        val lastLineIndex = collapsedText.lastIndexOf(lastLineText.toString())
        if (lastLineIndex >= 0) {
            // Remove characters that exceed target line width
            collapsedText = concatText(subSequenceText(collapsedText, 0, lastLineIndex + lastLineText.length), getDotsWithButton())
        }

        isCollapsed = true
        setShortenedText(collapsedText)
    }

    private fun subSequenceText(text: CharSequence, startIndex: Int, endIndex: Int): CharSequence {
        // Keeps spans for SpannableStringBuilder input and returns a plain String for anything
        // else.
        return if (text is SpannableStringBuilder) text.subSequence(startIndex, endIndex) else text.subSequence(startIndex, endIndex).toString()
    }

    private fun trimTrailingPunctuation(lastLineText: CharSequence): CharSequence {
        val lastMatchOnLastLine = trimmedLastLineCharsRegex.findAll(lastLineText).lastOrNull()
        val lastRange = lastMatchOnLastLine?.range
        // The trailing run is stripped only when it reaches the final character; "a, b" is left
        // unchanged.
        return if (lastRange != null && lastRange.last == lastLineText.lastIndex) {
            // Match is till the end of line
            subSequenceText(lastLineText, 0, lastRange.first)
        } else {
            lastLineText
        }
    }

    /**
     * With expandButtonText "More" this gives "… More"; blank button text gives just "…".
     */
    private fun getDotsWithButton() = buildString {
        append(dots)
        if (expandButtonText.isNotBlank()) {
            append(" $expandButtonText")
        }
    }

    private fun getLastLineText(): CharSequence {
        val lastLineStart = layout.getLineStart(collapsedLineCount - 1)
        val lastLineEnd = layout.getLineEnd(collapsedLineCount - 1)
        return subSequenceText(expandedText, lastLineStart, lastLineEnd)
    }

    private fun setShortenedText(shortenedText: CharSequence) {
        val spannable = SpannableString(shortenedText)
        // The span covers the last expandButtonText.length characters, which is where
        // getDotsWithButton placed the button text.
        spannable.setSpan(
            NorvatorClickableSpan(onExpandClick),
            shortenedText.length - expandButtonText.length,
            shortenedText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        setText(spannable, BufferType.SPANNABLE)
        maxLines = collapsedLineCount
        requestLayout()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // The superclass state was wrapped under "super_state" by onSaveInstanceState and must
            // be unwrapped before passing it on.
            isCollapsed = state.getBoolean("collapsed_state")
            super.onRestoreInstanceState(state.getParcelable("super_state"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = Bundle()
        savedState.putParcelable("super_state", super.onSaveInstanceState())
        savedState.putBoolean("collapsed_state", isCollapsed)
        return savedState
    }

    /**
     * Text equal to the collapsed or expanded text is set as is; any other text becomes the new
     * expanded text and is collapsed again on the next layout.
     */
    override fun setText(text: CharSequence?, type: BufferType) {
        if (text.toString() == collapsedText || text.toString() == expandedText) {
            super.setText(text, type)
        } else {
            (text?.shortenedText(context.getNavigation())).also { processedText ->
                super.setText(processedText, type)
                // A null result leaves expandedText empty.
                expandedText = processedText ?: ""
            }
            maxLines = collapsedLineCount
            isCollapsed = true
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // A missing layout counts as zero lines, so nothing is ellipsized before the text has been
        // laid out.
        if (isCollapsed && (layout?.lineCount ?: 0) > collapsedLineCount) {
            ellipsizeCollapsedText()
        }
    }
}
