/*
 * Outcome of a fingerprint check: do nothing, log the user out, show per-channel overlays, or show
 * one default overlay.
 */
package app.norvator.tv.norvator.model.fingerprint

sealed class FingerprintResult {

    object None : FingerprintResult()

    object LogOutUser : FingerprintResult()

    class ShowOverlay(val overlays: List<FingerprintOverlayModel>) : FingerprintResult() {
        /**
         * Returns the first overlay whose channelId exactly equals the argument, or null when none
         * matches.
         */
        fun getOverlay(channelId: String): FingerprintOverlayModel? {
            return overlays.firstOrNull { it.channelId == channelId }
        }
    }

    class ShowDefaultOverlay(val overlay: FingerprintOverlayModel) : FingerprintResult()
}
