/*
 * Extension helpers that sort ExoPlayer playback failures into app-level categories, plus one
 * player restart helper. The functions keep no shared state and can be called in any order. The
 * DRM path runs from the private body extractor into the parser, which matches the license
 * server's error text against fixed strings. The other checks each look at the error code, the
 * direct cause, or the cause's stack trace, and the mapper converts framework error codes into the
 * app's holder entries.
 */
package app.norvator.tv.norvator.player.player_controller

import app.norvator.tv.norvator.playback.exo2.PlayerErrorMessageAndCodesHolder
import app.norvator.tv.norvator.playback.exo2.PlayerErrorMessageAndCodesHolder.*
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.MediaDrmCallbackException
import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * The type check comes first, so a plain PlaybackException carrying ERROR_CODE_DRM_SYSTEM_ERROR
 * still gives false.
 */
fun PlaybackException.isDrmCodeSystemError(): Boolean =
    this is ExoPlaybackException && errorCode == PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR

/**
 * Only the direct cause is inspected: a 403 wrapped one level deeper gives false, as do any other
 * response code and a null cause.
 */
fun ExoPlaybackException.isHttpForbidden() =
    cause.takeIf { it is HttpDataSource.InvalidResponseCodeException }?.takeIf { (it as HttpDataSource.InvalidResponseCodeException).responseCode == 403 } != null

/**
 * Body of the license server's error response, "" when it has none,
 * or null when the failure did not come from a DRM callback.
 */
private fun PlaybackException.drmLicenseErrorBody(): String? {
    // The chain must match exactly: the cause must be a DrmSessionException whose own cause is a
    // MediaDrmCallbackException. If the callback's cause is not an InvalidResponseCodeException,
    // or it carries no body, the result falls back to "".
    return (cause as? DrmSession.DrmSessionException)
        ?.cause?.let { it as? MediaDrmCallbackException }
        ?.let { drmCallbackException ->
            (drmCallbackException.cause as? HttpDataSource.InvalidResponseCodeException)
                ?.responseBody
                ?.let {
                    // Kotlin's String(ByteArray) decodes as UTF-8 and leaves the text untrimmed,
                    // so a body of "no vmp\n" will not match the parser's exact strings.
                    String(it)
                } ?: ""
        }
}

/**
 * Seeking before prepare means preparation starts from the item's default position rather than the
 * last playback position.
 */
fun ExoPlayer.seekToDefaultPositionAndPrepare() {
    seekToDefaultPosition()
    prepare()
}

fun PlaybackException.parseMultiKeyDRMException(): MultiKeyDRMException? {
    // Matching is exact and case-sensitive. An empty body maps to COMMON, and unknown text maps to
    // null. For example, "No VMP" returns null.
    drmLicenseErrorBody()?.let {
        return when(it) {
            "no vmp" -> MultiKeyDRMException.VMP
            "bad system" -> MultiKeyDRMException.BAD_SYSTEM
            "" -> MultiKeyDRMException.COMMON
            else -> null
        }
    }
    // Reached only when the failure did not come through a DRM callback, which is a different case
    // from an unrecognized body.
    return null
}

/**
 * This searches the full stack trace text, including any "Caused by" sections. Any frame name
 * containing "TextRender" counts, and a null cause gives false.
 */
fun PlaybackException.isSubtitleRenderingException() =
    this.cause?.stackTraceToString()?.contains("TextRender") ?: false

/**
 * Each listed code maps to the holder entry of the same name. Every other code, such as
 * ERROR_CODE_BEHIND_LIVE_WINDOW or ERROR_CODE_UNSPECIFIED itself, falls through to
 * ERROR_CODE_UNSPECIFIED.
 */
fun mapPlayerErrors(error: PlaybackException): PlayerErrorMessageAndCodesHolder {
    return when (error.errorCode) {
        PlaybackException.ERROR_CODE_REMOTE_ERROR -> ERROR_CODE_REMOTE_ERROR
        PlaybackException.ERROR_CODE_TIMEOUT -> ERROR_CODE_TIMEOUT
        PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> ERROR_CODE_FAILED_RUNTIME_CHECK
        PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> ERROR_CODE_AUDIO_TRACK_INIT_FAILED
        PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
        PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> ERROR_CODE_IO_UNSPECIFIED
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
        PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> ERROR_CODE_IO_BAD_HTTP_STATUS
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> ERROR_CODE_IO_FILE_NOT_FOUND
        PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> ERROR_CODE_IO_NO_PERMISSION
        PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED
        PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> ERROR_CODE_PARSING_CONTAINER_MALFORMED
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> ERROR_CODE_PARSING_MANIFEST_MALFORMED
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> ERROR_CODE_DECODER_INIT_FAILED
        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> ERROR_CODE_DECODER_QUERY_FAILED
        PlaybackException.ERROR_CODE_DECODING_FAILED -> ERROR_CODE_DECODING_FAILED
        PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
        PlaybackException.ERROR_CODE_DRM_UNSPECIFIED -> ERROR_CODE_DRM_UNSPECIFIED
        PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> ERROR_CODE_DRM_SCHEME_UNSUPPORTED
        PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED -> ERROR_CODE_DRM_PROVISIONING_FAILED
        PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR -> ERROR_CODE_DRM_CONTENT_ERROR
        PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED
        PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION -> ERROR_CODE_DRM_DISALLOWED_OPERATION
        PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR -> ERROR_CODE_DRM_SYSTEM_ERROR
        PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED -> ERROR_CODE_DRM_DEVICE_REVOKED
        PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> ERROR_CODE_DRM_LICENSE_EXPIRED
        else -> ERROR_CODE_UNSPECIFIED
    }
}
