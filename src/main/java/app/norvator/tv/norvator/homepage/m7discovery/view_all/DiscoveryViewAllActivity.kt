/*
 * Shows a "view all" screen for one discovery section, which is passed in as JSON. onCreate
 * restores the section, first from saved state and otherwise from the launching intent's extras.
 * It then builds a DiscoveryViewAllView with a ReplaysPresenter and calls handleMissingContent
 * when no section was found. onSaveInstanceState writes the section back as JSON under the same
 * key, so a recreated activity restores it the same way.
 */
package app.norvator.tv.norvator.homepage.m7discovery.view_all

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProviders
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.homepage.m7discovery.ReplaysPresenter
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.model.home.DiscoverySection
import com.google.gson.Gson

class DiscoveryViewAllActivity : BaseActivity() {

    companion object {
        /**
         * The same key is used for both the intent extra and the saved-state entry. Its value is
         * the Gson JSON of a DiscoverySection.
         */
        const val EXTRA_CONTENT_TYPE: String = "app.norvator.tv.norvator.homepage.discovery.view_all.DiscoveryViewAllActivity-EXTRA_CONTENT_TYPE"
    }

    private var mView: DiscoveryViewAllView? = null
    private var mElement: DiscoverySection? = null
    override fun getPageName(): String {
        return "viewall_page"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreElement(savedInstanceState)

        val presenter = ViewModelProviders.of(this, ExApplication.getCommonComponent()).get(ReplaysPresenter::class.java)
        mElement?.let {
            mView = DiscoveryViewAllView(this, it, presenter)
            setupContent(it.title, mView)
        } ?: handleMissingContent()
    }
    private fun restoreElement(savedInstanceState: Bundle?) {
        var arguments = savedInstanceState
        // Saved state is preferred, and the intent extras are used when it is null or lacks the
        // key.
        if (arguments == null || !savedInstanceState!!.containsKey(EXTRA_CONTENT_TYPE)) {
            arguments = intent.extras
        }
        if (arguments != null && arguments.containsKey(EXTRA_CONTENT_TYPE)) {
            mElement = Gson().fromJson(arguments.getString(EXTRA_CONTENT_TYPE), DiscoverySection::class.java)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState?.putString(EXTRA_CONTENT_TYPE, Gson().toJson(mElement))
        super.onSaveInstanceState(outState)
    }
}
