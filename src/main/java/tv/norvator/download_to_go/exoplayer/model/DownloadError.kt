package tv.norvator.download_to_go.exoplayer.model

/** Why a download can't start. */
enum class DownloadError {
    /** Downloads over mobile data are off and the device is on mobile data. */
    WIFI_ONLY_ERROR
}
