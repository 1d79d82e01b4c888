package app.norvator.tv.norvator.common.ui

import android.content.Context
import app.norvator.tv.norvator.tv.poster.PosterType
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalDate
import java.util.Locale

/** Screen-side helpers: names of days for date choosers and labels. */
object DeviceScreen {

    /** "today", "tomorrow", "yesterday" for those days, else [date] printed with [pattern] in the device locale. */
    @JvmStatic
    fun getDateNameString(context: Context, date: LocalDate, pattern: String): String {
        val today = LocalDate.now()
        return when (date) {
            today -> context.getString(R.string.date_today)
            today.plusDays(1) -> context.getString(R.string.date_tomorrow)
            today.minusDays(1) -> context.getString(R.string.date_yesterday)
            else -> date.toString(pattern, Locale.getDefault())
        }
    }

    /** Columns of a grid [width] px wide whose posters want [recommendedWidth] px: as many as fit, at least one. */
    @JvmStatic
    fun computeSpanCount(context: Context, width: Int, recommendedWidth: Int, posterType: PosterType?): Int {
        if (width <= 0 || recommendedWidth <= 0) return 1
        return Math.max(1, width / recommendedWidth)
    }
}
