/*
 * Adds no fields to VODTVApiAsset; its class alone marks the series case.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType
import app.norvator.tv.norvator.model.vod.Vod

class VODSeriesTVApiAsset(type: TVApiAssetType, id: Int, vod: Vod? = null) : VODTVApiAsset(type, id, vod)
