package util

import tracking.Analytics

/** The app's one analytics instance. */
class AnalyticsProvider private constructor() {
    private val analytics = Analytics()

    fun analytics(): Analytics = analytics

    companion object {
        val instance = AnalyticsProvider()
    }
}
