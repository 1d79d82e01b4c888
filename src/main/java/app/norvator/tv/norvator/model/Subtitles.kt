/*
 * Moshi maps url, flags and videotype by explicit names; the other two properties keep their own
 * names and defaults.
 */
package app.norvator.tv.norvator.model

import com.squareup.moshi.Json

data class Subtitles(
    @Json(name = "url") var url: String = "",
    @Json(name = "flags") var flags: Int = -1,
    @Json(name = "videotype") var videoType: Int = -1,
    var lang: String = "en",
    var subtitlesString: String = ""
)
