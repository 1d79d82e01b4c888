package app.norvator.tv.norvator.providers

import android.content.SharedPreferences

/** Key-value store of the app's own preferences. */
class PreferenceStore(private val prefs: SharedPreferences) {
    fun save(value: String, key: String) = prefs.edit().putString(key, value).apply()
    fun get(key: String): String? = prefs.getString(key, null)
}

/** This device's push registration. */
class DeviceRepository(private val prefs: SharedPreferences) {
    fun setInstanceId(id: String) = prefs.edit().putString("device_instance_id", id).apply()
    fun setPushToken(token: String) = prefs.edit().putString("device_push_token", token).apply()
    fun setPushTokenRegistered(registered: Boolean) = prefs.edit().putBoolean("device_push_registered", registered).apply()
    fun pushToken(): String? = prefs.getString("device_push_token", null)
    fun isPushTokenRegistered() = prefs.getBoolean("device_push_registered", false)
}

/** The deep link that opened the app, kept until the home screen handles it. */
class DeepLinkRepository(private val prefs: SharedPreferences) {
    fun saveDeepLink(link: String?) = prefs.edit().putString("deep_link", link).apply()
    fun takeDeepLink(): String? = prefs.getString("deep_link", null)?.also { prefs.edit().remove("deep_link").apply() }
}

/** The user's pick&mix channel selection cache; refresh() drops it so the next read reloads it. */
class PickMixRepository(private val prefs: SharedPreferences) {
    fun refresh() = prefs.edit().remove("pick_mix_channels").putLong("pick_mix_stale_since", System.currentTimeMillis()).apply()
}
