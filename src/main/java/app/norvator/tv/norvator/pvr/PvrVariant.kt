package app.norvator.tv.norvator.pvr

import androidx.annotation.StringRes
import nl.streamgroup.skylinkcz.R

/** The recorder the app works with, kept as the config's PVR type ("npvr", "lpvr" or none). */
enum class PvrVariant(val type: String, @StringRes val label: Int) {
    NONE("", R.string.pvr_variant_none),
    NPVR("npvr", R.string.pvr_variant_npvr),
    LPVR("lpvr", R.string.pvr_variant_lpvr);

    companion object {
        @JvmStatic
        fun of(type: String): PvrVariant = values().firstOrNull { it.type == type } ?: NONE
    }
}
