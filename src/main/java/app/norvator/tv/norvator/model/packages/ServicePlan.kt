/*
 * Describes one service plan that Gson reads from JSON, each field from the key in its
 * SerializedName; a key absent from the JSON leaves its field null.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.asset.AssetLabel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Texts are lists of TextWithLangField, one per language; tag is the only mutable field and,
 * lacking SerializedName, is matched by its own name.
 */
data class ServicePlan(
    @SerializedName("Price")
    val price: String?,
    @SerializedName("Header")
    val header: List<TextWithLangField>?,
    @SerializedName("ShortDescription")
    val shortDescription: List<TextWithLangField>?,
    @SerializedName("Current")
    val current: Boolean?,
    @SerializedName("ExpiryDate")
    val expiryDate: Long?,
    @SerializedName("ActionLabel")
    val actionLabel: List<TextWithLangField>?,
    @SerializedName("Duration")
    val duration: List<TextWithLangField>?,
    @SerializedName("Order")
    val order: Int?,
    @SerializedName("IsAutoRenew")
    val isAutoRenew: Boolean?,
    @SerializedName("ProductID")
    val productID: String?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,

    var tag: AssetLabel? = null
) : Serializable
