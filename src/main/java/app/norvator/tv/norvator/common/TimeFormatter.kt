package app.norvator.tv.norvator.common

import android.content.Context
import android.text.format.DateFormat

object TimeFormatter {
    /** The date and time of [millis] in the device's formats. */
    @JvmStatic
    fun format(millis: Long, context: Context): String =
        DateFormat.getMediumDateFormat(context).format(millis) + " " + DateFormat.getTimeFormat(context).format(millis)
}
