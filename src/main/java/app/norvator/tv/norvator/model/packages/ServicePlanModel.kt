/*
 * Pairs a ServicePlan with whether it is checked.
 */
package app.norvator.tv.norvator.model.packages

import java.io.Serializable

data class ServicePlanModel(
    val plan: ServicePlan,
    val isChecked: Boolean
) : Serializable
