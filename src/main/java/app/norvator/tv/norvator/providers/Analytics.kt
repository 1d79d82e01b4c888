/*
 * Records app events: each named method turns into one fixed event string, logs it at info level
 * and appends it to events, which keeps every event of the process in call order.
 */
package app.norvator.tv.norvator.providers

import android.util.Log

/** Analytics events of the app, in the order they happened. */
class Analytics {
    val events = ArrayList<String>()

    private fun track(event: String) {
        Log.i("Analytics", event)
        events.add(event)
    }

    fun freeRegistrationOpened() = track("free_registration_opened")
    fun freeRegistrationClosed() = track("free_registration_closed")
    fun freeRegistrationConfirmed() = track("free_registration_confirmed")
    fun freeRegistrationMailSent() = track("free_registration_mail_sent")
    fun freeRegistrationError(extraData: String?) = track("free_registration_error:${extraData.orEmpty()}")
    fun trackPage(page: String) = track("page:$page")
}
