package app.norvator.tv.norvator.model.tvapi

import org.joda.time.format.ISODateTimeFormat

/** Current time of the TV API clock in milliseconds. */
fun getNowInTvApi(): Long = System.currentTimeMillis()

val now: Long
    get() = getNowInTvApi()

/** Current time in the TV API date format (ISO 8601, UTC). */
val nowInTvApiDateFormat: String
    get() = ISODateTimeFormat.dateTime().withZoneUTC().print(getNowInTvApi())
