package livetvtabs

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.CollectionRowResponse

/** A tab of the live-TV component: one collection of channels. */
class LiveTvTab(private val name: String?, val channels: List<BouquetChannelModel>) {
    fun title(): String = name.orEmpty()

    companion object {
        /** The tab of a TV-API collection: its channel assets, each with what is on now. */
        fun from(row: CollectionRowResponse) = LiveTvTab(row.title,
            AssetsMapper.map(AssetListResponse(row.assets.orEmpty())).filterIsInstance<ShortChannel>().map { BouquetChannelModel(it) })
    }
}
