/*
 * Shows a grid with a full-width ad in position 0 once one has loaded, and one poster cell for
 * each movie after it. Every adapter position is shifted by adOffset (1 with an ad, 0 without).
 * The item count, span size, view type, movie lookup and range notices all go through it. The
 * presenter adds to the shared movies list and then calls updateRange. The ad loader's callback
 * inserts or redraws position 0 when its bitmap arrives.
 */
package app.norvator.tv.norvator.vod

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.glide.GlideApp
import app.norvator.tv.norvator.ds.models.listeners.MovieClickListener
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.openx.GridSpanAdapter
import app.norvator.tv.norvator.openx.OpenXAdLoader
import app.norvator.tv.norvator.tv.grid.GridType
import nl.streamgroup.skylinkcz.R

/** The VOD grid: the posters and titles of [movies] (a list the presenter fills page by page), an OpenX ad first when there is one. */
class VodAdapter(private val movies: List<Vod>, private val listener: MovieClickListener) : GridSpanAdapter<RecyclerView.ViewHolder>() {

    private var ad: Bitmap? = null
    private var gridType = GridType.PORTRAIT_GRID

    /**
     * It is read from ad each time, so every mapping shifts the moment an ad is set.
     */
    private val adOffset get() = if (ad != null) 1 else 0

    fun setAdLoader(adLoader: OpenXAdLoader?) {
        adLoader?.load {
            // The first ad inserts row 0 and pushes every movie down one place, so 10 movies
            // become 11 items. A later ad only redraws row 0.
            val had = ad != null
            ad = it
            if (had) notifyItemChanged(0) else notifyItemInserted(0)
        }
    }

    fun setGridType(type: GridType) {
        gridType = type
        notifyDataSetChanged()
    }

    /** [size] movies were added at [position] of the list. */
    fun updateRange(position: Int, size: Int) = notifyItemRangeInserted(position + adOffset, size)

    /** The number of movies, without the ad. */
    override fun getDataCount() = movies.size

    /** The ad spans the whole row. */
    override fun getSpanSize(position: Int, manager: GridLayoutManager) = if (isAd(position)) manager.spanCount else 1

    private fun isAd(position: Int) = position < adOffset

    override fun getItemCount() = movies.size + adOffset

    override fun getItemViewType(position: Int) = if (isAd(position)) R.layout.vod_ad_item else R.layout.vod_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (isAd(position)) {
            (view as ImageView).setImageBitmap(ad)
            return
        }
        // With an ad, position 3 shows movies[2]. Without one, it shows movies[3].
        val vod = movies[position - adOffset]
        val poster = view.findViewById<ImageView>(R.id.poster)!!
        // The height is set on every bind because a recycled cell may have been sized for the
        // other grid type.
        poster.layoutParams.height = view.resources.getDimensionPixelSize(
            if (gridType == GridType.LANDSCAPE_GRID) R.dimen.tvPosterHeight else R.dimen.moviePosterHeight
        )
        view.findViewById<TextView>(R.id.title)!!.text = vod.title
        // When the VOD has no poster, the image is cleared so a recycled cell does not keep the
        // previous movie's picture.
        if (vod.poster.isNotEmpty()) GlideApp.with(poster).load(vod.poster).into(poster) else poster.setImageDrawable(null)
        view.setOnClickListener { listener.onMovieClicked(it.context, vod) }
    }
}
