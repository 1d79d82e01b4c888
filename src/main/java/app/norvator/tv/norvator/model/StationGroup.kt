/*
 * Station group whose equality and hashCode use only id, because the other properties are declared
 * outside the data constructor.
 */
package app.norvator.tv.norvator.model

data class StationGroup(
    val id: Int
) {
    var name: String = ""

    var stations: List<Long> = ArrayList()

    /**
     * Linear scan over stations; an empty list returns false.
     */
    fun hasStation(stationId: Long): Boolean {
        for (station in stations) {
            if (stationId == station) {
                return true
            }
        }
        return false
    }

    var npvrExpirationTime: Long = -1

    var flagLimitRecommendationsToThisGroup: Int = 0

    /**
     * Only the value 1 turns limiting on.
     */
    fun shouldLimitRecommendationsToThisGroup() = flagLimitRecommendationsToThisGroup == 1
}
