/*
 * Builds one pager page as a scroll view over a vertical list of channel rows, which show rebuilds
 * from scratch on each call. Each row keeps its BouquetChannelModel in its tag, and highlight
 * reads that tag back to set the activated state, so highlight only has an effect after show has
 * filled the rows. A row's selected state is fixed when show runs; its activated state is changed
 * later by highlight.
 */
package livetvpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import collectionitems.CollectionCallbacks
import livetv.AdapterType
import livetvtabs.LiveTvTab
import nl.streamgroup.skylinkcz.R
import ui.TextViewUtils

/**
 * A page of the live-TV pager: the tab's channels, each with the programme on now. A click chooses the
 * channel and opens it; a long click opens it from the start of its programme.
 */
class CollectionItemView(context: Context) : ScrollView(context) {
    /**
     * The scroll view's single direct child, since a ScrollView holds only one; all channel rows
     * are added here.
     */
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(rows)
    }

    fun show(tab: LiveTvTab, imageType: AdapterImageType?, adapterType: AdapterType, selectedChannelId: String?,
             callback: CollectionCallbacks.ItemCallback) {
        // Existing rows are dropped first so that rebinding a recycled page doesn't append a
        // second set of channels.
        rows.removeAllViews()
        for (channel in tab.channels) {
            val row = LinearLayout(context).apply {
                orientation = if (imageType == AdapterImageType.LANDSCAPE) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                // highlight casts this tag back to BouquetChannelModel, so any other tag would
                // make that cast fail.
                tag = channel
                isFocusable = adapterType == AdapterType.FOCUS
                isSelected = channel.channelAsset.id == selectedChannelId
                setOnClickListener {
                    // Each click reports the selected id first and then the click, in that order.
                    callback.onChannelIdSelected(channel.channelAsset.id)
                    callback.onChannelClick(channel)
                }
                setOnLongClickListener {
                    callback.onAssetLongClick(channel.channelAsset)
                    // Returning true consumes the long click, so no ordinary click follows it.
                    true
                }
            }
            row.addView(text(R.id.livetv_channel_title, channel.channelAsset.title))
            row.addView(text(R.id.livetv_channel_now, channel.now?.title))
            TextViewUtils.applyStyles(row)
            rows.addView(row)
        }
    }

    /** Marks the channel's row while the channel shows the programme. */
    fun highlight(channelId: String, programId: String) {
        for (i in 0 until rows.childCount) {
            val channel = rows.getChildAt(i).tag as BouquetChannelModel
            // A row is activated only when both ids match; a channel with nothing on now (now is
            // null) never matches a program id.
            rows.getChildAt(i).isActivated = channel.channelAsset.id == channelId && channel.now?.id == programId
        }
    }

    private fun text(viewId: Int, value: String?) = TextView(context).apply {
        id = viewId
        text = value
        // A null or empty text is GONE and takes no space, so a channel with no current programme
        // shows only its title.
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        val padding = resources.getDimensionPixelSize(R.dimen.livetv_channel_padding)
        setPadding(padding, padding, padding, padding)
    }
}
