package app.norvator.tv.norvator.login

import androidx.annotation.StringRes
import nl.streamgroup.skylinkcz.R

/** The ways to log in the backend offers (`loginTypes` of its config). */
enum class LoginType(val key: String, @StringRes val title: Int) {
    NORVATOR("norvator", R.string.login_type_norvator),
    QR("qr", R.string.login_type_qr);

    companion object {
        fun of(keys: List<String>): List<LoginType> = keys.mapNotNull { key -> values().firstOrNull { it.key == key } }
    }
}
