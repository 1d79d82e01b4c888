/*
 * Describes one section of a discovery page, parsed by Moshi from the keys named in the Json
 * annotations, with a missing type defaulting to UNSUPPORTED. Equality compares type, title,
 * variant, name, more, days, owner, superGenreIdx and stationIds, but ignores mode, genres,
 * formats, tags, period and numberOfProgramsPerStation.
 */
package app.norvator.tv.norvator.model.home

import com.squareup.moshi.Json

data class DiscoverySection(@Json(name = "type") val type: DiscoveryPageElements = DiscoveryPageElements.UNSUPPORTED) {
    @Json(name = "title") var title: String = ""
    @Json(name = "more") var more: More? = null

    @Json(name = "owner") var owner: String = ""
    @Json(name = "name") var name: String = ""

    @Json(name = "mode") var mode: Int = -1

    @Json(name = "variant") var variant: Int = 0

    @Json(name = "days") var days: Int = 0

    @Json(name = "genres") var genreValues: List<String> = arrayListOf<String>()

    @Json(name = "numberOfProgramsPerStation") var numberOfProgramsPerStation: Int = 20

    @Json(name = "formats") var formatValues: List<String> = arrayListOf<String>()

    @Json(name = "tags") var tagValues: List<String> = arrayListOf<String>()

    // SuperGenre
    @Json(name = "superGenreIdx") var superGenreIdx: Int = -1

    @Json(name = "period") var period: String = ""

    @Json(name = "stations") var stationIds: List<Int> = arrayListOf()

    override fun toString(): String {
        // Prints the default class-and-hash form from Any, followed by the title.
        return super.toString() + " " + title
    }

    override fun equals(other: Any?): Boolean {
        // Any other argument falls back to Any.equals, which compares references.
        return if (other is DiscoverySection) {
            other.type == type && other.title == title &&
                    other.variant == variant &&
                    other.name == name &&
                    other.more == this.more &&
                    other.days == days &&
                    other.owner == owner &&
                    other.superGenreIdx == superGenreIdx &&
                    other.stationIds == stationIds
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        // Uses only title and type, both compared in equals, so equal sections always share a
        // hash.
        return title.hashCode() + type.ordinal
    }

    data class More(var title: String?, val uri: String?)
}
