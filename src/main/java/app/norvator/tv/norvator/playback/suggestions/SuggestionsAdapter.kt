/*
 * RecyclerView adapter over NextAssetsModel.assets that builds each cell in code: a vertical
 * LinearLayout with a square poster, nextPosterSize on both sides, above a title. Binding loads
 * the medium portrait image through GlideImageLoader and passes taps, with the bound asset, to the
 * SuggestionCallback.
 */
package app.norvator.tv.norvator.playback.suggestions

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.glide.GlideImageLoader
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import nl.streamgroup.skylinkcz.R

/** The next assets as posters with their titles; a tap picks the asset. */
class SuggestionsAdapter(private val model: NextAssetsModel, private val callback: SuggestionCallback) :
    RecyclerView.Adapter<SuggestionsAdapter.Holder>() {

    class Holder(val item: LinearLayout, val poster: ImageView, val title: TextView) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val item = LinearLayout(parent.context)
        item.orientation = LinearLayout.VERTICAL
        /**
         * The same pixel size is used for width and height, so the poster stays square.
         */
        val size = parent.resources.getDimensionPixelSize(R.dimen.nextPosterSize)
        val poster = ImageView(parent.context)
        item.addView(poster, LinearLayout.LayoutParams(size, size))
        val title = TextView(parent.context)
        item.addView(title)
        return Holder(item, poster, title)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val asset = model.assets[position]
        holder.title.text = asset.title
        // A missing portrait image gives a null URL, which is passed to GlideImageLoader as it is.
        GlideImageLoader.loadImage(holder.poster, asset.images.getImageAndPickQuality(AssetImageType.PORTRAIT, AssetImageSize.MEDIUM)?.url)
        // The listener is replaced on each bind, so a recycled cell reports its current asset.
        holder.item.setOnClickListener { callback.onPosterClick(asset) }
    }

    override fun getItemCount() = model.assets.size
}
