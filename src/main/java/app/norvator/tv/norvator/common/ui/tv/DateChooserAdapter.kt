package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.widget.ArrayAdapter
import app.norvator.tv.norvator.common.ui.DeviceScreen
import org.joda.time.LocalDate

/** The days of a date chooser (spinner): "today", "yesterday" or the date. */
class DateChooserAdapter(context: Context, val dates: List<LocalDate>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dates.map { DeviceScreen.getDateNameString(context, it, "EEE d.M.") })
