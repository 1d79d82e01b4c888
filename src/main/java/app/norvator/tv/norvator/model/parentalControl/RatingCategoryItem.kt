/*
 * Pairs a rating category label with an optional icon that defaults to null.
 */
package app.norvator.tv.norvator.model.parentalControl

data class RatingCategoryItem(
    val label: String,
    val icon: String? = null
)
