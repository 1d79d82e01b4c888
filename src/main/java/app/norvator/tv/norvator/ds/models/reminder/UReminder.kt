package app.norvator.tv.norvator.ds.models.reminder

import android.content.IntentFilter
import app.norvator.tv.norvator.ds.providers.DataProvider

object UReminder {
    /** Local broadcast: the program reminders changed. */
    const val REMINDER_FILTER = "app.norvator.tv.norvator.REMINDERS_CHANGED"

    @JvmStatic
    val REMINDER_INTENT_FILTER: IntentFilter get() = IntentFilter(REMINDER_FILTER)

    private const val KEPT = "reminders.locIds"

    /** Keeps the reminder of the programme [locId] (a reminder message came for it). */
    @JvmStatic
    fun keep(dp: DataProvider, locId: String) {
        val kept = dp.sharedPrefs().getStringSet(KEPT, emptySet()).orEmpty() + locId
        dp.sharedPrefs().edit().putStringSet(KEPT, kept).apply()
    }

    @JvmStatic
    fun isSet(dp: DataProvider, locId: String): Boolean = dp.sharedPrefs().getStringSet(KEPT, emptySet()).orEmpty().contains(locId)
}
