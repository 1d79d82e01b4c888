package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Resume point of an asset (TV API bookmark): position in seconds. */
data class ShortStopMarker(
    @SerializedName("assetId") val assetId: String,
    @SerializedName("position") val position: Long
) : Serializable
