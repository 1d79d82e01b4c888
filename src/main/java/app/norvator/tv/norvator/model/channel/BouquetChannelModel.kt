package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/** A channel of the live-TV line-up (its TV-API asset) with the programme it shows now. */
class BouquetChannelModel(val channelAsset: ShortChannel) {
    val now: ShortEpg?
        get() = channelAsset.now as? ShortEpg
}
