/*
 * Optional application id and field id pair. EMPTY sets both to null.
 */
package app.norvator.tv.norvator.model.login

data class ZenvotoCredentials(
    val applicationId: String?,
    val fieldId: Int?
) {
    companion object {
        val EMPTY = ZenvotoCredentials(
            applicationId = null,
            fieldId = null
        )
    }
}
