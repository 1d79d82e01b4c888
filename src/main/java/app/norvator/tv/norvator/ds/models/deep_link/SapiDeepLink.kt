/*
 * DeepLink variant that parse returns for non-empty links without an http scheme.
 */
package app.norvator.tv.norvator.ds.models.deep_link

import android.net.Uri

class SapiDeepLink(url: Uri) : DeepLink(url)
