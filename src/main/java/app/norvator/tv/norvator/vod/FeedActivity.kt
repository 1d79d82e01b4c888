/*
 * Displays the VOD list of a feed passed in the launching intent and asks for the parental PIN on
 * every resume of an adult feed. onCreate reads the Feed and builds VodsView, and onResume starts
 * the PIN screen when it is needed. onActivityResult closes the activity on any non-OK result and
 * sets isPinChecked, so the resume right after the result does not prompt again.
 */
package app.norvator.tv.norvator.vod

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.models.feed.UFeed
import app.norvator.tv.norvator.model.feed.Feed
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity

class FeedActivity : BaseDrawerActivity() {
    private lateinit var feed: Feed
    private lateinit var view: VodsView
    private var isPinChecked = false

    override fun getPageName(): String = "feed_vod_page"

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        val bundle = intent.extras!!
        feed = bundle.getSerializable("FeedVodActivity.extra_feed") as Feed
        view = VodsView(this, bundle)
        setupToolbar(feed.name, view)
    }

    override fun onResume() {
        super.onResume()
        if (UFeed.isAdult(feed) && !isPinChecked)
            ParentalPinActivity.startForResult(this, REQUEST_PIN_CHECKED)

        // Resetting here limits the flag to that one resume, so later returns ask again.
        isPinChecked = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PIN_CHECKED) {
            if (resultCode != Activity.RESULT_OK)
                finish()
            isPinChecked = true
        }
    }

    companion object {
        private var REQUEST_PIN_CHECKED = 5
    }
}
