package app.norvator.tv.norvator.model.home

import com.squareup.moshi.g

data class DiscoverySection(@g(a = "type") val type: DiscoveryPageElements = DiscoveryPageElements.UNSUPPORTED) {
    @g(a = "title") var title: String = ""
    @g(a = "more") var more: More? = null

    @g(a = "owner") var owner: String = ""
    @g(a = "name") var name: String = ""

    @g(a = "mode") var mode: Int = -1

    @g(a = "variant") var variant: Int = 0

    @g(a = "days") var days: Int = 0

    @g(a = "genres") var genreValues: List<String> = arrayListOf<String>()

    @g(a = "numberOfProgramsPerStation") var numberOfProgramsPerStation: Int = 20

    @g(a = "formats") var formatValues: List<String> = arrayListOf<String>()

    @g(a = "tags") var tagValues: List<String> = arrayListOf<String>()

    // SuperGenre
    @g(a = "superGenreIdx") var superGenreIdx: Int = -1

    @g(a = "period") var period: String = ""

    @g(a = "stations") var stationIds: List<Int> = arrayListOf()

    override fun toString(): String {
        return super.toString() + " " + title
    }

    override fun equals(other: Any?): Boolean {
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
        return title.hashCode() + type.ordinal
    }

    data class More(var title: String?, val uri: String?)
}
