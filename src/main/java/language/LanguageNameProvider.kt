package language

import android.content.res.Resources
import java.util.Locale

/** The name of a language from its ISO code, in the app's language or, with [inOwnLanguage], in itself. */
class LanguageNameProvider(private val resources: Resources, private val inOwnLanguage: Boolean) {
    fun getLanguageName(languageCode: String): String {
        val language = Locale(languageCode)
        return language.getDisplayLanguage(if (inOwnLanguage) language else resources.configuration.locale)
            .takeIf { it != languageCode } ?: ""
    }
}
