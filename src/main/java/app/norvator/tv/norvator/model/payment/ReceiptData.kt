/*
 * Holds an order id, purchase and purchase token with no SerializedName annotations.
 */
package app.norvator.tv.norvator.model.payment

data class ReceiptData(
    val orderId: String,
    val purchase: String,
    val purchaseToken: String
)
