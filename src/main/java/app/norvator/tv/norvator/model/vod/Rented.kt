package app.norvator.tv.norvator.model.vod

/** A rented VOD with its rental end (ms) and the deal it was rented under. */
class Rented {
    var vod: Vod? = null
    var expiration: Long = 0
    var dealName: String = ""
}
