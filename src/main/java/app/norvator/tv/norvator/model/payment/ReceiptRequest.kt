/*
 * Wraps a PaymentData so that it is serialized nested under the customData key.
 */
package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

data class ReceiptRequest(@SerializedName("customData") val paymentData: PaymentData)
