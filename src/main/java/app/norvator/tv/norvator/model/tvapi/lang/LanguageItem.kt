/*
 * One language option: its code, display name, chosen state and an optional flag image URL.
 */
package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

data class LanguageItem(
    val code: String,
    val name: String,
    val isChosen: Boolean,
    val countryFlagUrl: String?
) : Serializable
