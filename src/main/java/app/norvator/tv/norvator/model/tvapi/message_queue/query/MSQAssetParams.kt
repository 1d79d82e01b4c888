/*
 * Holds an asset's id and title, both nullable, plus an optional blob.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

data class MSQAssetParams(val assetId: String?, val assetTitle: String?, val blob: String? = null)
