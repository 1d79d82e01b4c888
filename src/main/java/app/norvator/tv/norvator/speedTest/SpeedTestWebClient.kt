/*
 * Clears the indeterminate flag on the shared progress-bar binding when the WebView reports a
 * finished page, ending the loading indicator.
 */
package app.norvator.tv.norvator.speedTest

import android.webkit.WebView
import android.webkit.WebViewClient

import app.norvator.tv.norvator.databinding.ProgressBarBinding

class SpeedTestWebClient(private val progressBar: ProgressBarBinding?) : WebViewClient() {


    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar?.isIndeterminate = false
    }
}
