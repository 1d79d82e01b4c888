/*
 * Shows the paged shorts one full-screen page each, built in code as a black frame holding a
 * texture view for video, a title at the bottom left and a centred message. Items come from the
 * pager and DIFF matches them by id. On every bind, the short's state (player, stream error) is
 * looked up through the callback, so a page shows video only once its ShortState has a player. The
 * holder attaches that player to its texture view and detaches it when the holder is recycled.
 * Muting is sent as a VOLUME payload, so only the volume changes and the page is not fully
 * rebound.
 */
package cg

import android.graphics.Color
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.android.exoplayer2.ExoPlayer
import dg.ShortState
import translation.Translator

/**
 * The pages of the shorts pager: each short's video (its player, once its details are loaded), its title,
 * and why it can't be played when its stream can't be had.
 */
class ShortsAdapter(private val callback: AdapterCallback) :
    PagingDataAdapter<ShortAsset, ShortsAdapter.ShortViewHolder>(DIFF) {

    interface AdapterCallback {
        fun findShort(assetId: String): ShortState?
        fun refreshCurrent()
    }

    /**
     * This is kept so pages bound later get the same volume.
     */
    private var muted = false

    /** Mutes or unmutes the players of the shorts shown. */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        // The VOLUME payload lets the partial bind below set only the player volumes.
        notifyItemRangeChanged(0, itemCount, VOLUME)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortViewHolder {
        val page = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setBackgroundColor(Color.BLACK)
        }
        val video = TextureView(parent.context)
        val title = TextView(parent.context).apply { setTextColor(Color.WHITE) }
        val message = TextView(parent.context).apply { setTextColor(Color.WHITE) }
        page.addView(video, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        page.addView(title, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        page.addView(message, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        return ShortViewHolder(page, video, title, message)
    }

    override fun onBindViewHolder(holder: ShortViewHolder, position: Int, payloads: MutableList<Any>) {
        // The bind is partial only when every payload is VOLUME. An empty list, or any other
        // payload, falls back to a full bind.
        if (payloads.isNotEmpty() && payloads.all { it == VOLUME }) holder.player?.volume = if (muted) 0f else 1f
        else super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: ShortViewHolder, position: Int) {
        val asset = getItem(position) ?: return
        val short = callback.findShort(asset.id)
        holder.title.text = asset.title
        // The error text itself is not shown. Any non-empty error gives the same translated
        // message, and no error (or no state yet) clears the message.
        holder.message.text = short?.mediaUrl?.error?.takeIf { it.isNotEmpty() }
            ?.let { Translator(holder.itemView.context).translate("sg.ui.shorts.unavailable") }
        holder.attach(short?.player)
        holder.player?.let {
            it.volume = if (muted) 0f else 1f
            // This runs only when the page has a player after attach.
            callback.refreshCurrent()
        }
    }

    /** A short scrolled away stops playing. */
    override fun onViewDetachedFromWindow(holder: ShortViewHolder) {
        // The player stays attached, so a page scrolled back into view keeps the same video.
        holder.player?.pause()
    }

    override fun onViewRecycled(holder: ShortViewHolder) {
        // Detaching here stops the player drawing into a cell that may be reused for another
        // short.
        holder.attach(null)
    }

    class ShortViewHolder(
        page: FrameLayout,
        private val video: TextureView,
        val title: TextView,
        val message: TextView,
    ) : RecyclerView.ViewHolder(page) {
        /** The player drawing into this page. */
        var player: ExoPlayer? = null
            private set

        fun attach(newPlayer: ExoPlayer?) {
            // Attaching the same player again is skipped, so a rebind does not clear and reset its
            // surface.
            if (newPlayer === player) return
            // The old player is taken off this texture view before the new one draws into it.
            player?.clearVideoTextureView(video)
            player = newPlayer
            newPlayer?.setVideoTextureView(video)
        }
    }

    private companion object {
        const val VOLUME = "volume"

        val DIFF = object : DiffUtil.ItemCallback<ShortAsset>() {
            override fun areItemsTheSame(oldItem: ShortAsset, newItem: ShortAsset) = oldItem.id == newItem.id
            // Only the title counts as content, so other changes to an asset with the same id do
            // not rebind its page.
            override fun areContentsTheSame(oldItem: ShortAsset, newItem: ShortAsset) = oldItem.title == newItem.title
        }
    }
}
