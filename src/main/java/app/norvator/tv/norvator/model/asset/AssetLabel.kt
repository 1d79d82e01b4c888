package app.norvator.tv.norvator.model.asset

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Label shown on an asset tile or package (e.g. "New", "Last chance"). */
data class AssetLabel(
    @SerializedName("text") val text: String?,
    @SerializedName("color") val color: String? = null
) : Serializable

/** Time label of an asset (e.g. "Tonight 20:00"). */
data class TimeLabel(
    @SerializedName("text") val text: String?,
    @SerializedName("time") val time: Long? = null
) : Serializable
