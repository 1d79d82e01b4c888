/*
 * Parses a link string: a scheme containing "http" gives TvapiDeepLink, any other non-empty string
 * SapiDeepLink, and an empty string null.
 */
package app.norvator.tv.norvator.ds.models.deep_link

import android.net.Uri

sealed class DeepLink(val url: Uri) {

    companion object {

        fun parse(url: String): DeepLink? {
            val uri = Uri.parse(url)
            return when {
                uri.scheme?.contains("http") == true -> TvapiDeepLink(uri)
                url.isNotEmpty() -> SapiDeepLink(uri)
                else -> null
            }
        }
    }
}
