package app.norvator.tv.norvator.ds.models.reminder

import android.content.IntentFilter

object UReminder {
    /** Local broadcast: the program reminders changed. */
    const val REMINDER_FILTER = "app.norvator.tv.norvator.REMINDERS_CHANGED"

    @JvmStatic
    val REMINDER_INTENT_FILTER: IntentFilter get() = IntentFilter(REMINDER_FILTER)
}
