/*
 * Carries one text with its language, read by Gson from the keys Text and Lang.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TextWithLangField(
    @SerializedName("Text")
    val text: String?,
    @SerializedName("Lang")
    val lang: String?
): Serializable
