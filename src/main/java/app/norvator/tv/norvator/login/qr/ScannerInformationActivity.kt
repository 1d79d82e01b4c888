/*
 * Shows a static information screen with a toolbar whose home button is enabled for up navigation.
 * The description is built from a format string with the app name inserted. The screen reports a
 * fixed page name for tracking.
 */
package app.norvator.tv.norvator.login.qr

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import nl.streamgroup.skylinkcz.R

class ScannerInformationActivity : AppCompatActivity(), PageTrackable {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.scanner_information_layout)
        setupToolbar()
        // The `!!` throws if the layout has no TextView with this id.
        findViewById<TextView>(R.id.description)!!.text = getString(R.string.scanner_information, getString(R.string.app_name))
        super.onCreate(savedInstanceState)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle(R.string.scanner_information_title)
    }

    override fun getPageName(): String {
        return "scanner_information_page"
    }
}
