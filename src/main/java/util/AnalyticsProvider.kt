/*
 * The one instance in the companion gives every caller the same Analytics, so events from all
 * screens end up in one list.
 */
package util

import tracking.Analytics

/** The app's one analytics instance. */
class AnalyticsProvider private constructor() {
    private val analytics = Analytics()

    fun analytics(): Analytics = analytics

    fun trackAddMember() = analytics.trackAddMember()

    companion object {
        val instance = AnalyticsProvider()
    }
}
