package app.norvator.tv.norvator.playback.exo2

/** Error family reported with a player error (PlayerErrorMessageAndCodesHolder.category). */
enum class ErrorCategory {
    OTHER_ERRORS, MEDIA_ERROR, NETWORK_ERROR, ENCRYPTED_MEDIA_ERROR
}
