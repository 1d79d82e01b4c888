/*
 * Binds a row's short assets to cells sized by the item size finder. Image visibility and circle
 * clipping are fixed once per holder, when it is created, from the render type and adapter type.
 * setAssets copies the list and redraws everything, and submitAssets does the same before running
 * its commit. Each bind sets the title and the subtitle (from the series subtitle provider, for
 * the preferred locale), picks one image, and sets a click. The click hands a nav asset to
 * onNavAssetCallback, or opens any other asset from the hosting activity, playing it when the
 * click action is PLAY. Placeholder assets show no title or image and take no clicks.
 */
package assets

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.common.ImageLoader
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import d5.openAsset
import nl.streamgroup.skylinkcz.R
import rows.AssetsItemSizeFinder
import subtitles.SeriesVodSubtitleProvider
import java.util.Locale

/** How the items of an assets list look. */
enum class AdapterType { POSTER, CIRCLE, NAV }

/** The assets of a row: poster (or circle) with title and subtitle; a click opens the asset. */
class AssetsAdapter(
    private val adapterType: AdapterType,
    private val itemSizeFinder: AssetsItemSizeFinder,
    private val channelsQuery: String?,
    private val channelsTitle: String?,
    private val getFeedPos: () -> Int,
    private val clickAction: ClickAction?,
    private val hideAssetTitle: Boolean,
    private val hideAssetSubtitle: Boolean,
    private val onNavAssetCallback: (ShortNav) -> Unit,
    private val renderType: RenderType,
    private val seriesVodSubtitleProvider: SeriesVodSubtitleProvider,
    private val preferredLocale: Locale?
) : RecyclerView.Adapter<AssetsAdapter.AssetHolder>() {

    class AssetHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.asset_image)!!
        val title: TextView = view.findViewById(R.id.asset_title)!!
        val subtitle: TextView = view.findViewById(R.id.asset_subtitle)!!
    }

    private var assets: List<ShortAsset> = emptyList()
    private var seriesGrouped = false
    private var playlist: String? = null
    private var deletable = false

    fun getAssets(): List<ShortAsset> = assets

    fun setAssets(list: List<ShortAsset>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter
        // without a notify.
        assets = ArrayList(list)
        notifyDataSetChanged()
    }

    /** Shows [list], then runs [commit] (the list is in place). */
    fun submitAssets(list: List<ShortAsset>, commit: () -> Unit) {
        setAssets(list)
        commit()
    }

    fun setSeriesGrouped(grouped: Boolean) { seriesGrouped = grouped }
    fun setPlaylist(id: String?) { playlist = id }
    fun setDeletable(value: Boolean) { deletable = value }

    /** Key under which the row's scroll position is kept. */
    fun stateKey(): String = "${getFeedPos()}:${channelsQuery.orEmpty()}"

    override fun getItemCount() = assets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tvapi_asset_item, parent, false)
        view.layoutParams.width = itemSizeFinder.itemWidth()
        return AssetHolder(view).apply {
            image.layoutParams.height = itemSizeFinder.imageHeight()
            // Text-rendered rows have no image at all. The render type is a constructor value, so
            // this holds for every holder.
            image.visibility = if (renderType == RenderType.Text) View.GONE else View.VISIBLE
            // The image is clipped to its view outline, which gives the circle items their shape.
            if (adapterType == AdapterType.CIRCLE) image.clipToOutline = true
        }
    }

    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val asset = assets[position]
        val placeholder = asset is PlaceholderAsset
        holder.title.text = asset.title
        // Placeholders never show a title, even when the row shows titles.
        holder.title.visibility = if (hideAssetTitle || placeholder) View.GONE else View.VISIBLE
        val subtitle = seriesVodSubtitleProvider.subtitle(asset, preferredLocale)
        holder.subtitle.text = subtitle
        // The subtitle is hidden when the row hides subtitles, and also when the provider gives
        // null or empty text.
        holder.subtitle.visibility = if (hideAssetSubtitle || subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The image is cleared first, so a recycled cell does not keep the previous asset's image
        // while the new one loads or when there is none.
        holder.image.setImageDrawable(null)
        // Circle rows skip landscape images and take the first image of any other type. Other rows
        // take the first image. With no match, the cell stays empty.
        val image = asset.images.firstOrNull { adapterType != AdapterType.CIRCLE || it.type != AssetImageType.LANDSCAPE }
        if (!placeholder && renderType != RenderType.Text) image?.url?.let { ImageLoader.loadImage(holder.image, it, null, null, null) }
        // Placeholders get a null listener, which also removes a listener left by the cell's
        // previous asset.
        holder.itemView.setOnClickListener(if (placeholder) null else View.OnClickListener { onClick(it, asset) })
    }

    private fun onClick(view: View, asset: ShortAsset) {
        // If the view's context is not an Activity, a click on a non-nav asset does nothing.
        if (asset is ShortNav) onNavAssetCallback(asset)
        else (view.context as? Activity)?.openAsset(asset, clickAction == ClickAction.PLAY)
    }
}
