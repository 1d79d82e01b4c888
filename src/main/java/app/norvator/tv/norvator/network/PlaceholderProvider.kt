package app.norvator.tv.norvator.network

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import nl.streamgroup.skylinkcz.R

/** Drawables shown while channel logos and programme images load. */
object PlaceholderProvider {
    /**
     * Both use the given Context's resources and theme. getDrawable can return null, so callers
     * must handle a null placeholder.
     */
    @JvmStatic
    fun channelPlaceholder(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.channel_default_icon)

    /** A channel-only card shows the channel placeholder, a programme card the programme one. */
    @JvmStatic
    fun programPlaceholder(context: Context, isChannelOnly: Boolean): Drawable? =
        ContextCompat.getDrawable(context, if (isChannelOnly) R.drawable.channel_default_icon else R.drawable.program_placeholder)
}
