/*
 * Runs free registration as a web page inside a WebView and hands the resulting credentials back
 * to the caller as an activity result. onCreate sets up the toolbar, then loads the URL from the
 * "freeRegistrationUrl" extra into a WebView that has a progress-hiding client and a JavaScript
 * bridge named "Android". The page's script calls the bridge either to report analytics events or
 * to post an id and secret. The credentials are returned with RESULT_OK only while the WebView
 * shows a page with the same scheme, host and port as the registration URL. Leaving through the up
 * button or back records a close event.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.ds.base.HostActivity
import nl.streamgroup.skylinkcz.R
import org.json.JSONException
import org.json.JSONObject

class FreeRegistrationWebViewActivity : HostActivity(), PageTrackable {

    private lateinit var toolbar: Toolbar

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_registration_webview)
        setScreenTitle(resources.getString(R.string.free_registration_title))
        // This runs after setContentView because it looks up the progress bar and WebView in the
        // inflated layout.
        loadRegistrationPage()
        ExApplication.getDataProvider().analytics().freeRegistrationOpened()
    }

    private fun loadRegistrationPage() {
        val url = intent.getStringExtra("freeRegistrationUrl")

        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        setupWebView(progressBar).loadUrl(url.orEmpty())
    }

    private fun setScreenTitle(title: String?) {
        title?.let {
            setTitle(it)
        }
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)!!
        toolbar.visibility = View.VISIBLE
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white)
        // supportActionBar refers to this toolbar only after this call, so the settings below must
        // follow it.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.elevation = 0f
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(progressBar: ContentLoadingProgressBar?): WebView {
        val webView: WebView = findViewById(R.id.webview)!!

        webView.settings.javaScriptEnabled = true

        webView.settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
        }

        val webViewClient = ProgressWebViewClient(progressBar)
        // Page script reaches the bridge as Android.postMessage(...) or Android.statistics(...).
        // Its methods are called on a WebView thread, not the main thread.
        webView.addJavascriptInterface(JavascriptBridge(), "Android")
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = webViewClient

        return webView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                ExApplication.getDataProvider().analytics().freeRegistrationClosed()
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        ExApplication.getDataProvider().analytics().freeRegistrationClosed()
        super.onBackPressed()
    }

    /**
     * The caller reads the "id" and "secret" extras from the result intent.
     */
    private fun returnRegistrationResult(id: String, secret: String) {
        val intent = Intent()
        intent.putExtra("id", id)
        intent.putExtra("secret", secret)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun isRegistrationOrigin(pageUrl: String?): Boolean {
        val registrationUrl = intent.getStringExtra("freeRegistrationUrl") ?: return false
        if (pageUrl == null) return false
        val page = Uri.parse(pageUrl)
        val registration = Uri.parse(registrationUrl)
        return page.host != null &&
                page.scheme.equals(registration.scheme, ignoreCase = true) &&
                page.host.equals(registration.host, ignoreCase = true) &&
                page.port == registration.port
    }

    // Receives messages posted by the registration page's JavaScript.
    inner class JavascriptBridge {
        @JavascriptInterface
        fun postMessage(message: String?) {
            if (message.isNullOrEmpty()) {
                return
            }

            val contentObject = try {
                JSONObject(message)
            } catch (e: JSONException) {
                return
            }
            if (!contentObject.has("id") || !contentObject.has("secret")) return

            val id = contentObject.getString("id")
            val secret = contentObject.getString("secret")

            // Reading webView.url and finishing the activity both happen on the UI thread. The
            // origin is checked when this block runs, so it reflects the page shown at that
            // moment.
            runOnUiThread {
                val webView = findViewById<WebView>(R.id.webview)!!
                if (isRegistrationOrigin(webView.url)) {
                    returnRegistrationResult(id, secret)
                }
            }
        }

        @JavascriptInterface
        fun statistics(message: String?) {
            if (message.isNullOrEmpty()) {
                return
            }

            val contentObject = try {
                JSONObject(message)
            } catch (e: JSONException) {
                return
            }
            if (!contentObject.has("event")) return

            val event = contentObject.getString("event")

            when (event) {
                "registration_free_webview_confirm" -> {
                    ExApplication.getDataProvider().analytics().freeRegistrationConfirmed()
                }
                "registration_free_webview_mail_send" -> {
                    ExApplication.getDataProvider().analytics().freeRegistrationMailSent()
                }

                "registration_free_webview_error" -> {
                    // "extradata" is optional, and null is passed when the page leaves it out.
                    val extraData = if (contentObject.has("extradata")) {
                        contentObject.getString("extradata")
                    } else {
                        null
                    }

                    ExApplication.getDataProvider().analytics().freeRegistrationError(extraData)
                }
            }
        }

    }

    /**
     * The bar is hidden once the first page finishes loading. Nothing here shows it again for
     * later navigations.
     */
    class ProgressWebViewClient(private val progressBar: ContentLoadingProgressBar?) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

    }

    /**
     * Fixed name under which this screen is reported for page tracking.
     */
    override fun getPageName(): String {
        return "free_registration_web_page"
    }

}
