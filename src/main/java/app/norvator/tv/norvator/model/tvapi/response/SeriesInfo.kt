/*
 * Pairs a series title with its ID string; as a data class, two instances are equal only when both
 * strings match.
 */
package app.norvator.tv.norvator.model.tvapi.response

data class SeriesInfo(
    val seriesTitle: String,
    val seriesID: String
)
