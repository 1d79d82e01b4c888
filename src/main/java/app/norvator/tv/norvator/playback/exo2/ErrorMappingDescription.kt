package app.norvator.tv.norvator.playback.exo2

/** What went wrong, in the error-mapping table's words (PlayerErrorMessageAndCodesHolder.errorMappingDescription). */
enum class ErrorMappingDescription {
    OTHER_MEDIA_ERROR, TIMEOUT, DECODING_ISSUE, OTHER_NETWORK_ERROR, HTTP_ERROR, ISSUE_WITH_PARSING,
    UNSUPPORTED_CONTENT, OTHER_DRM_ERROR, DRM_LICENSE_REQUEST_FAILS, DRM_LICENSE_REJECTED
}
