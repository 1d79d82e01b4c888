/*
 * Converter model for a program asset keyed by locId, whose program, channel and replay flag can
 * be filled in after construction.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

/**
 * Only type goes to the parent; program and channel start null and isReplay false until assigned.
 */
class EPGProgramTVApiAsset(type: TVApiAssetType,
                           val locId: String,
                           var program: Program? = null,
                           var channel: Channel? = null,
                           var isReplay: Boolean = false) : TVApiAssetConverterModel(type)
