package prefs

import android.content.SharedPreferences

/** The download-to-go choices kept on the device: quality, "remember", cellular downloads, the offered bitrates. */
class AppPrefs(private val prefs: SharedPreferences) {
    fun isCellularBlocked(): Boolean = prefs.getBoolean(CELLULAR_BLOCKED, true)
    fun setCellularBlocked(blocked: Boolean) = prefs.edit().putBoolean(CELLULAR_BLOCKED, blocked).apply()
    fun getSelectedQuality(): String? = prefs.getString(SELECTED_QUALITY, null)
    fun setSelectedQuality(quality: String?) = prefs.edit().putString(SELECTED_QUALITY, quality).apply()
    fun isRemembered(): Boolean = prefs.getBoolean(REMEMBERED, false)
    fun setRemembered(remembered: Boolean) = prefs.edit().putBoolean(REMEMBERED, remembered).apply()

    /** The bitrates the operator offers for downloads (bit/s), kept as "1200000,1800000,2400000". */
    fun getBitrates(): List<Int> = prefs.getString(BITRATES, null).orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

    /** The member (profile) of the account that uses the app; "0" is the account's own. */
    fun getProfileId(): String = prefs.getString(PROFILE_ID, "0") ?: "0"
    fun setProfileId(id: String) = prefs.edit().putString(PROFILE_ID, id).apply()

    companion object {
        const val PROFILE_ID = "tvapi.profileId"
        const val CELLULAR_BLOCKED = "download.cellularBlocked"
        const val SELECTED_QUALITY = "download.selectedQuality"
        const val REMEMBERED = "download.remembered"
        const val BITRATES = "download.bitrates"
    }
}
