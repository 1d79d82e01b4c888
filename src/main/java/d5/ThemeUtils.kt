package d5

import android.content.Context
import androidx.core.content.ContextCompat
import nl.streamgroup.skylinkcz.R

object ThemeUtils {
    /** The colour of a toggle icon: the accent when on, the player's icon colour when off. */
    @JvmStatic
    fun colorFor(context: Context, active: Boolean): Int =
        ContextCompat.getColor(context, if (active) R.color.accent else R.color.playerTextIconsColor)
}
