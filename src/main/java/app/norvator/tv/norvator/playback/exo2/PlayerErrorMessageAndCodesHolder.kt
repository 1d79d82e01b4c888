/*
 * Maps each named player error to a fixed set of three values: a numeric code, an error category
 * and an optional mapping description. A caller holding one entry reads all three from its
 * properties. Every entry's messageCode repeats its own constant name, so a name string can be
 * resolved either with valueOf or by comparing it with messageCode. The wildcard import lets the
 * ErrorMappingDescription values be written unqualified in the entry arguments. Entries carry no
 * behaviour, and the enum is pure lookup data.
 */
package app.norvator.tv.norvator.playback.exo2

import app.norvator.tv.norvator.playback.exo2.ErrorMappingDescription.*

enum class PlayerErrorMessageAndCodesHolder(
    val messageCode: String,
    val errorCode: Int,
    val category: ErrorCategory,
    val errorMappingDescription: ErrorMappingDescription? = null,
) {

    // errorCode is not unique and does not decide the category. For example, 999 appears here
    // under OTHER_ERRORS and on IO entries under NETWORK_ERROR. Likewise, 801 is shared by the
    // network timeout entries and by both audio track entries under MEDIA_ERROR. A lookup by
    // errorCode alone therefore cannot pick one entry: IO_BAD_HTTP_STATUS and IO_FILE_NOT_FOUND
    // both give 800, NETWORK_ERROR and HTTP_ERROR, and differ only in messageCode. Only this entry
    // and FAILED_RUNTIME_CHECK leave errorMappingDescription at its null default, so readers of
    // that property must handle null for them.
    ERROR_CODE_UNSPECIFIED("ERROR_CODE_UNSPECIFIED", errorCode = 999, category = ErrorCategory.OTHER_ERRORS),

    ERROR_CODE_REMOTE_ERROR("ERROR_CODE_REMOTE_ERROR", 819,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = OTHER_MEDIA_ERROR),



    ERROR_CODE_TIMEOUT("ERROR_CODE_TIMEOUT", 801,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = TIMEOUT),
    ERROR_CODE_FAILED_RUNTIME_CHECK("ERROR_CODE_FAILED_RUNTIME_CHECK", errorCode = 999,
        category = ErrorCategory.OTHER_ERRORS),

    ERROR_CODE_AUDIO_TRACK_INIT_FAILED("ERROR_CODE_AUDIO_TRACK_INIT_FAILED", 801,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = DECODING_ISSUE),
    ERROR_CODE_AUDIO_TRACK_WRITE_FAILED("ERROR_CODE_AUDIO_TRACK_WRITE_FAILED", 801,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = DECODING_ISSUE),


    ERROR_CODE_IO_UNSPECIFIED("ERROR_CODE_IO_UNSPECIFIED", 999,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR),
    ERROR_CODE_IO_NETWORK_CONNECTION_FAILED("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", 809,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR),
    ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT(
        "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT", 801,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = TIMEOUT),
    ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE("ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE", 809,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR),
    ERROR_CODE_IO_BAD_HTTP_STATUS("ERROR_CODE_IO_BAD_HTTP_STATUS", 800,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = HTTP_ERROR),
    ERROR_CODE_IO_FILE_NOT_FOUND("ERROR_CODE_IO_FILE_NOT_FOUND", 800,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = HTTP_ERROR),
    ERROR_CODE_IO_NO_PERMISSION("ERROR_CODE_IO_NO_PERMISSION", 999,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR),
    ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED("ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED", 809,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR),
    ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE(
        messageCode = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE", 999,
        category = ErrorCategory.NETWORK_ERROR, errorMappingDescription = OTHER_NETWORK_ERROR
    ),


    // Parsing
    ERROR_CODE_PARSING_CONTAINER_MALFORMED("ERROR_CODE_PARSING_CONTAINER_MALFORMED", 811,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = ISSUE_WITH_PARSING),
    ERROR_CODE_PARSING_MANIFEST_MALFORMED("ERROR_CODE_PARSING_MANIFEST_MALFORMED", 811,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = ISSUE_WITH_PARSING),
    ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED("ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED", 811,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = ISSUE_WITH_PARSING),
    ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED("ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED", 811,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = ISSUE_WITH_PARSING),


    ERROR_CODE_DECODER_INIT_FAILED("ERROR_CODE_DECODER_INIT_FAILED", 810,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = DECODING_ISSUE),
    ERROR_CODE_DECODER_QUERY_FAILED("ERROR_CODE_DECODER_QUERY_FAILED", 810,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = DECODING_ISSUE),
    ERROR_CODE_DECODING_FAILED("ERROR_CODE_DECODING_FAILED", 810,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = DECODING_ISSUE),
    ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES(
        "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES", 813,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = UNSUPPORTED_CONTENT
    ),
    ERROR_CODE_DECODING_FORMAT_UNSUPPORTED("ERROR_CODE_DECODING_FORMAT_UNSUPPORTED", 813,
        category = ErrorCategory.MEDIA_ERROR, errorMappingDescription = UNSUPPORTED_CONTENT),

    ERROR_CODE_DRM_UNSPECIFIED("ERROR_CODE_DRM_UNSPECIFIED", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR),
    ERROR_CODE_DRM_SCHEME_UNSUPPORTED("ERROR_CODE_DRM_SCHEME_UNSUPPORTED", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR),
    ERROR_CODE_DRM_PROVISIONING_FAILED("ERROR_CODE_DRM_PROVISIONING_FAILED", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR,
        errorMappingDescription = OTHER_DRM_ERROR),
    ERROR_CODE_DRM_CONTENT_ERROR(
        "ERROR_CODE_DRM_CONTENT_ERROR", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR
    ),
    ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED(
        "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED", 821,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR,
        errorMappingDescription = DRM_LICENSE_REQUEST_FAILS
    ),
    ERROR_CODE_DRM_DISALLOWED_OPERATION(
        "ERROR_CODE_DRM_DISALLOWED_OPERATION", 822,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR,
        errorMappingDescription = DRM_LICENSE_REJECTED
    ),
    ERROR_CODE_DRM_SYSTEM_ERROR("ERROR_CODE_DRM_SYSTEM_ERROR", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR),
    ERROR_CODE_DRM_DEVICE_REVOKED("ERROR_CODE_DRM_DEVICE_REVOKED", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR),
    ERROR_CODE_DRM_LICENSE_EXPIRED("ERROR_CODE_DRM_LICENSE_EXPIRED", 829,
        category = ErrorCategory.ENCRYPTED_MEDIA_ERROR, errorMappingDescription = OTHER_DRM_ERROR)
}
