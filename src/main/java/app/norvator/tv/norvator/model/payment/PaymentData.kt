/*
 * Groups a payment id, receipt data and purchase token, which Gson writes under the capitalized
 * keys Id, ReceiptData and PurchaseToken.
 */
package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

data class PaymentData(
    @SerializedName("Id")
    val Id: String,
    @SerializedName("ReceiptData")
    val receiptData: String,
    @SerializedName("PurchaseToken")
    val purchaseToken: String
)
