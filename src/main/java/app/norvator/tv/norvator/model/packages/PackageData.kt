/*
 * Holds one package entry as Gson reads it from JSON, matching the capitalised keys named in each
 * SerializedName. Its display texts are lists of TextWithLangField, and it carries its own
 * ServicePlan list.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so a key missing from the JSON leaves that property null; Java
 * serialization also needs ServicePlan and TextWithLangField to be serializable.
 */
data class PackageData(
    @SerializedName("Price")
    val price: List<TextWithLangField>?,
    @SerializedName("Header")
    val header: List<TextWithLangField>?,
    @SerializedName("ShortDescription")
    val shortDescription: List<TextWithLangField>?,
    @SerializedName("ServiceDescription")
    val serviceDescription: List<TextWithLangField>?,
    @SerializedName("Current")
    val current: Boolean?,
    @SerializedName("ActionLabel")
    val actionLabel: List<TextWithLangField>?,
    @SerializedName("PackageName")
    val packageName: List<TextWithLangField>?,
    @SerializedName("Order")
    val order: Int?,
    @SerializedName("PackageId")
    val packageId: String?,
    @SerializedName("ServicePlan")
    val servicePlans: List<ServicePlan>?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,
) : Serializable
