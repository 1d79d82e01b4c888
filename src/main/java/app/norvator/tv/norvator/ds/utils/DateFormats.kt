package app.norvator.tv.norvator.ds.utils

import java.text.Normalizer
import java.util.Locale

/** Date patterns and the URL tokens the legacy server names images by. */
object DateFormats {
    const val SIMPLE_DATE_DAY_FORMAT = "EEEE d.M."

    /** "ČT :D" -> "ct_d": accents dropped, lower case, other characters joined by '_'. */
    @JvmStatic
    fun toUrlToken(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
}
