/*
 * Subtype that accepts a null type and carries no other data.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class UnrecognizedTVApiAsset(type: TVApiAssetType?) : TVApiAssetConverterModel(type)
