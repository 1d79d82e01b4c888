package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Why a Pick&Mix offer can't take more picks now (code and text from the server). */
data class CanPickReason(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("text") val text: String = ""
) : Serializable
