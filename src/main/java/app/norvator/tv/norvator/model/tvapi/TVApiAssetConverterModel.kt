/*
 * Sealed root: subtypes must share its package; type may be null.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

sealed class TVApiAssetConverterModel(val type: TVApiAssetType?)
