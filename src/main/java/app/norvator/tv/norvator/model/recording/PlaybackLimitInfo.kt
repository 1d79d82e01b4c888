package app.norvator.tv.norvator.model.recording

import com.squareup.moshi.Json

/**
 * This class holds information about recording playback.
 *
 * Properties that have -1 as value are not sent from backend.
 *      * e.g
 * ======================================
 *   Playback limit is enabled but not reached =>
 *      playbackLimit       = 2
 *      registeredPlaybacks = 1
 *      removed             = false
 *      getRemainingPlaybacks() = 1
 *
 *   no playback limit =>
 *      playbackLimit = -1
 *      registeredPlaybacks = -1
 *      removed = false
 *      getRemainingPlaybacks() = -1
 * ======================================
 */
class PlaybackLimitInfo(

        @Json(name = "max")
        val playbackLimit: Int = -1,

        @Json(name = "n")
        val registeredPlaybacks: Int = -1,

        @Json(name = "removed")
        val removed: Boolean = false) {

    val remainingPlaybacks: Int = playbackLimit -  registeredPlaybacks



    /**
     * For more understanding of the following expression please consult with @{getRemainingPlaybacks} explanation
     */
    val shouldShowPlaybackLimitDialog = (!removed && playbackLimit != -1 && registeredPlaybacks != -1) || removed

}
