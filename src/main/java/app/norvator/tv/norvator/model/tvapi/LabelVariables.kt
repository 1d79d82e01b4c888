/*
 * Gson-mapped label values, each upper-case JSON key bound to a nullable property.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its property null.
 */
data class LabelVariables(
        @SerializedName("BRAND_NAME")
        val brandName: String?,
        @SerializedName("CUSTOMER_PHONE")
        val customerPhone: String?,
        @SerializedName("WEBSITE_URL")
        val websiteUrl: String?)
