package app.norvator.tv.norvator.ds.models.reminder

object UReminder {
    /** Local broadcast: the program reminders changed. */
    const val REMINDER_FILTER = "app.norvator.tv.norvator.REMINDERS_CHANGED"
}
