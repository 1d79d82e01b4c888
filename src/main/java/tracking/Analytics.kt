/*
 * Records each event as a "name:values" string, both in the Android log and in the public events
 * list, in call order.
 */
package tracking

import android.util.Log

/** The TV-API screens' analytics events, logged and kept in order. */
class Analytics {
    val events = ArrayList<String>()

    private fun track(event: String) {
        Log.i("Analytics", event)
        events.add(event)
    }

    /**
     * Example: setDontAsk(true) logs and stores "download_dont_ask:true".
     */
    fun setDontAsk(dontAsk: Boolean) = track("download_dont_ask:$dontAsk")
    fun trackQualitySelected(pageId: String, quality: String) = track("download_quality:$pageId:$quality")
    fun trackPageView(pageId: String) = track("page_view:$pageId")
    fun trackAddMember() = track("member_add")
}
