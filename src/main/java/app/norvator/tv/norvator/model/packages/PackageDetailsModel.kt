/*
 * Pairs a PackageData with an optional chosen ServicePlan, in serializable form.
 */
package app.norvator.tv.norvator.model.packages

import java.io.Serializable

data class PackageDetailsModel(
    val selectedPlan: ServicePlan?,
    val packageData: PackageData,
): Serializable
