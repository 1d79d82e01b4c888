/*
 * Converter subtype holding a realSid; channel starts null and, being var, can be filled later.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class StationTVApiAsset(type: TVApiAssetType, val realSid: Int, var channel: Channel? = null) : TVApiAssetConverterModel(type)
