/*
 * Plain data holder for a start time, an end time and a flag that defaults to 0.
 */
package app.norvator.tv.norvator.ds.models.channel

data class FFRestrictionDeserializer(val startTime: Long, val endTime: Long, val flag: Int = 0)
