/*
 * Gson maps pin, price and the optional voucher to the named JSON keys.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class RentParameters(
        @SerializedName("pin") val pin: String,
        @SerializedName("price") val price: Int,
        @SerializedName("voucher") val voucher: String? = null
)
