/*
 * Sealed layer giving VOD subtypes an id and a vod, null until set.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType
import app.norvator.tv.norvator.model.vod.Vod

sealed class VODTVApiAsset(type: TVApiAssetType, val id: Int, var vod: Vod? = null) : TVApiAssetConverterModel(type)
