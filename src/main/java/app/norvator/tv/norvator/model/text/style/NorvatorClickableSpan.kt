package app.norvator.tv.norvator.model.text.style

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A clickable span that runs [onClick], drawn bold in the text's own colour (no underline). */
class NorvatorClickableSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        ds.isFakeBoldText = true
        ds.isUnderlineText = false
    }
}
