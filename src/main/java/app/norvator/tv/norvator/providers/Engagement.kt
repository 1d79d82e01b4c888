package app.norvator.tv.norvator.providers

import android.app.Activity
import android.os.SystemClock

/** Page engagement: views and time spent per page, the page a user came from, permission state. */
class Engagement {
    val views = LinkedHashMap<String, Int>()
    val timeOnPage = LinkedHashMap<String, Long>()
    var currentPage: String? = null
        private set
    var referrer: String? = null
        private set
    var permissionGranted = false
        private set
    private var resumedAt = 0L
    /** Links clicked (banners), in order. */
    val clicks = ArrayList<String>()

    fun onPageResumed(activity: Activity, page: String) {
        currentPage = page
        views[page] = (views[page] ?: 0) + 1
        resumedAt = SystemClock.elapsedRealtime()
    }

    /** The page is the referrer of the pages opened from it. */
    fun onPageLeft(page: String) {
        referrer = page
    }

    fun onPagePaused(activity: Activity, page: String) {
        if (currentPage != page) return
        timeOnPage[page] = (timeOnPage[page] ?: 0L) + SystemClock.elapsedRealtime() - resumedAt
        currentPage = null
    }

    fun trackClick(url: String) {
        clicks.add(url)
    }

    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /** Clicks on "more information" links, per content id ("" when the page gave none). */
    val moreInformationClicks = LinkedHashMap<String, Int>()

    fun trackMoreInformationClick(contentId: String?, page: String?) {
        val key = contentId ?: page ?: currentPage ?: ""
        moreInformationClicks[key] = (moreInformationClicks[key] ?: 0) + 1
    }
}
