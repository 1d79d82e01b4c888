/*
 * Declares callbacks for choices made on a collection's items: an asset clicked or long-clicked, a
 * channel clicked, or a channel id selected.
 */
package collectionitems

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface CollectionCallbacks {
    /** The choices made on a collection's items. */
    interface ItemCallback {
        fun onAssetClick(asset: ShortAsset)
        fun onChannelClick(model: BouquetChannelModel)
        fun onAssetLongClick(asset: ShortAsset)
        fun onChannelIdSelected(channelId: String)
    }
}
