/*
 * Hosts a web speed test inside the app, with a fallback that opens the speed test URL in an
 * external browser. onCreate builds a FrameLayout, fills it through populate and hands it to the
 * base activity's titled-content display. populate stacks a JavaScript-enabled WebView and an
 * indeterminate progress bar, then loads the URL from the server parameters. The same progress-bar
 * binding is shared with SpeedTestWebClient, which turns the indeterminate state off once loading
 * finishes.
 */
package app.norvator.tv.norvator.speedTest

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.databinding.ProgressBarBinding
import app.norvator.tv.norvator.base.BaseActivity

import nl.streamgroup.skylinkcz.R

class SpeedTestActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = FrameLayout(this)
        populate(content)
        showTitledContent(resources.getString(R.string.speed_test), content)

    }


    private fun populate(content: ViewGroup) {
        val bar: ProgressBarBinding? = inflateProgressBar(content)

        // The URL comes from the server parameters held by the application's data provider.
        val url = ExApplication.getDataProvider().serverParams().speedTestUrl()

        val webView = createWebView(bar)
        content.addView(webView)
        // In a FrameLayout later children draw on top, so adding the bar after the WebView keeps
        // it visible over the page.
        content.addView(bar?.root)


        // Loading starts only after the WebView client is attached, so the page-finished callback
        // that updates the bar is in place.
        webView.loadUrl(url)
    }

    private fun inflateProgressBar(content: ViewGroup?): ProgressBarBinding? {
        val bar: ProgressBarBinding?
        bar = DataBindingUtil.inflate(LayoutInflater.from(this)!!, R.layout.progress_bar_indeterminate, content!!, false)
        // Starts in the loading state; SpeedTestWebClient sets this back to false when the page
        // finishes.
        bar!!.isIndeterminate = true
        return bar
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(bar: ProgressBarBinding?): WebView {
        val view = WebView(this)
        val settings = view.settings
        settings.javaScriptEnabled = true
        val webViewClient = SpeedTestWebClient(bar)
        view.webChromeClient = WebChromeClient()
        view.webViewClient = webViewClient
        return view
    }

    /**
     * The toolbar's home/up button closes the screen instead of navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getPageName(): String {
        return "speedtest_page"
    }

    companion object {

        private const val CHROME_PACKAGE = "com.android.chrome"

        // Opens the URL in Chrome, falling back to any browser if Chrome is missing
        @JvmStatic
        fun openInChrome(context: Context, speedTestUrl: String) {
            val speedTest = Intent(Intent.ACTION_VIEW, Uri.parse(speedTestUrl))
            speedTest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            speedTest.setPackage("com.android.chrome")
            try {
                context.startActivity(speedTest)
            } catch (e: ActivityNotFoundException) {
                // Clearing the package lets the system pick any app that handles the URL; if none
                // exists this second call throws to the caller.
                speedTest.setPackage(null)
                context.startActivity(speedTest)
            }
        }
    }
}
