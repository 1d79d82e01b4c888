/*
 * Pairs a flag saying whether Agama is enabled with its configuration string.
 */
package app.norvator.tv.norvator.model.tvapi.response

data class AgamaConfig(
    val isAgamaEnabled: Boolean,
    val configString: String
)
