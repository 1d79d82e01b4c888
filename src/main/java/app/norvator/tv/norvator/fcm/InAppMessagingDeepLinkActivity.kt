/*
 * Opens without showing anything: if its intent carries a data string, it saves that link and
 * passes the intent to WebPageLauncher.
 */
package app.norvator.tv.norvator.fcm

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.webpage.WebPageLauncher

class InAppMessagingDeepLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let { intent ->
            intent.dataString?.let {
                val dataProvider = ExApplication.getDataProvider()
                dataProvider.deepLinkRepository().saveDeepLink(intent.dataString)
                WebPageLauncher(this, dataProvider).launch(getIntent())
            }
        }
        // Reached on every path, so the activity closes at once even without intent or data.
        finish()
    }
}
