/*
 * Shows a full-screen WebView loading the URL given in EXTRA_AD_URL; the activity closes at once
 * when that extra is missing.
 */
package app.norvator.tv.norvator.openx

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable

/** A full-screen OpenX ad: the ad page of extra "adUrl"; back closes it. */
class OpenXActivity : AppCompatActivity(), PageTrackable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // finish runs only for a null extra, because loadUrl returns Unit, which is not null.
        intent.getStringExtra(EXTRA_AD_URL)?.let { webView.loadUrl(it) } ?: finish()
    }

    override fun getPageName(): String = "openx_page"

    companion object {
        const val EXTRA_AD_URL = "adUrl"
    }
}
