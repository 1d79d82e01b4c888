/*
 * Lists what the API may offer with an error: renting, spend limit, products, members, devices, a
 * blackout value and upsell parameters.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.UpsellParams

import com.google.gson.annotations.SerializedName

/**
 * With no defaults and no no-argument constructor, Gson builds it without running a constructor,
 * so each missing key leaves its field null.
 */
class GenericErrorSolution(
    @SerializedName("rent")
    val rentAsset: Boolean?,
    @SerializedName("spendLimit")
    val spendLimitReached: Boolean?,
    @SerializedName("products")
    val products: List<ProductDetails>?,
    @SerializedName("memberList")
    val members: MemberListResponse?,
    @SerializedName("deviceList")
    val deviceList: DeviceList?,
    @SerializedName("blackout")
    val blackout: Int?,
    @SerializedName("upsell")
    val upsell: UpsellParams?
)
