package livetv

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the host of a live-TV view does with its choices. */
interface LiveTvCallback {
    fun onAssetSelected(asset: ShortAsset)
    fun onAssetLongPressed(asset: ShortAsset)
    /** The height above the pager, tabs included. */
    fun setTabsHeight(height: Int)
    /** The collections are reloaded (another channel was chosen). */
    fun reset()
}
