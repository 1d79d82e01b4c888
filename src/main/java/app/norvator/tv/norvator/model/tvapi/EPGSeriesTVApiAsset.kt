/*
 * Converter model for a series asset, identified only by an integer id.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class EPGSeriesTVApiAsset(type: TVApiAssetType,
                          val id: Int) : TVApiAssetConverterModel(type)
