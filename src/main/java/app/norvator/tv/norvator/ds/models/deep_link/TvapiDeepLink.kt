/*
 * DeepLink variant that parse returns when the URI scheme contains "http".
 */
package app.norvator.tv.norvator.ds.models.deep_link

import android.net.Uri

class TvapiDeepLink(url: Uri) : DeepLink(url)
