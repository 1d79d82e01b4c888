package app.norvator.tv.norvator.utils

import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import java.util.concurrent.TimeUnit

/** A film that is an episode of a series. */
val ShortVod.hasSeries: Boolean get() = seriesId != null

/** "S2 E5" of an episode (season and episode as far as known). */
fun ShortVod.seriesText(): String =
    listOfNotNull(seriesSeason?.let { "S$it" }, seriesEpisode?.let { "E$it" }).joinToString(" ")

/** The length of a film ("95 min"; its duration is in seconds). */
fun ShortVod.durationText(): String = "${TimeUnit.SECONDS.toMinutes(duration.toLong())} min"

/** The length of a broadcast ("60 min"). */
fun PastAsset.durationText(): String = "${TimeUnit.MILLISECONDS.toMinutes(endTime - startTime)} min"
