package app.norvator.tv.norvator.details2

import android.os.Bundle
import android.widget.TextView
import app.norvator.tv.norvator.base.BaseActivity
import nl.streamgroup.skylinkcz.R

/** "More information" of a details page: every text the details page passed in its extras, one a line. */
class MoreInformationActivity : BaseActivity() {

    override fun getPageName() = "more_information_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: return handleMissingContent()
        val lines = extras.keySet().sorted().mapNotNull { key -> extras.get(key)?.toString()?.takeIf { it.isNotBlank() } }
        val text = TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = lines.joinToString("\n")
        }
        setupContent(getString(R.string.more_information), text)
    }
}
