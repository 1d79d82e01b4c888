package app.norvator.tv.norvator.player.player_controller

/** Multi-key DRM license refusals, read from the license server's error body (parseMultiKeyDRMException). */
enum class MultiKeyDRMException {
    VMP, BAD_SYSTEM, COMMON
}
