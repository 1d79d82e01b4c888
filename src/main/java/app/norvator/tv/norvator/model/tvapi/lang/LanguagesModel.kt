/*
 * Holds the chosen language, its flag and all options; the defaults build an empty model with no
 * flag.
 */
package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

data class LanguagesModel(
    val chosenLanguage: String = "",
    val chosenLanguageCountryFlagUrl: String? = null,
    val availableLanguages: List<LanguageItem> = listOf()
) : Serializable
