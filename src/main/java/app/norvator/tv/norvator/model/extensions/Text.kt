package app.norvator.tv.norvator.model.extensions

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.norvator.tv.norvator.model.text.style.NorvatorClickableSpan
import navigation.Navigation

/** The last word of the text (after the last space); the whole text when it has no space. */
fun CharSequence.getLastWord(): String = toString().trimEnd().substringAfterLast(' ')

private val linkRegex = Regex("https?://[^\\s]+")

/**
 * The text with each web link shortened to its host ("example.com/…") and made clickable: a click opens
 * the full link through [nav]. Text without links is returned as is.
 */
fun CharSequence.shortenedText(nav: Navigation): CharSequence {
    val links = linkRegex.findAll(this).toList()
    if (links.isEmpty()) return this
    val out = SpannableStringBuilder()
    var last = 0
    links.forEach { match ->
        out.append(subSequence(last, match.range.first))
        val url = match.value
        val host = url.substringAfter("://").substringBefore('/')
        val shown = if (url.substringAfter("://").length > host.length + 1) "$host/…" else host
        val start = out.length
        out.append(shown)
        out.setSpan(NorvatorClickableSpan { nav.openLink(url) }, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        last = match.range.last + 1
    }
    return out.append(subSequence(last, length))
}
