/*
 * Adds to PGIconType a lookup that returns the playerMap entry for the given age.
 */
package app.norvator.tv.norvator.model.parentalControl

@Suppress("unused")
fun PGIconType.getPgTextForAge(age: Int) = playerMap[age]
