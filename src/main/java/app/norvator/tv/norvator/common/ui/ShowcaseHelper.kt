/*
 * Shows a hint on a target view only when a Showcase is given and the preferences hold no
 * "showcase.<key>" flag. It then stores that flag, so the same hint is not shown again.
 */
package app.norvator.tv.norvator.common.ui

import android.view.View
import app.norvator.tv.norvator.ds.providers.DataProvider
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.Showcase

/** First-run hints: each hint ([key]) is shown once, the preferences remember that it was. */
object ShowcaseHelper {

    private const val PREFIX = "showcase."

    @JvmStatic
    fun show(key: String, dp: DataProvider, target: View, showcase: Showcase?) {
        val prefs = dp.sharedPrefs()
        if (showcase == null || prefs.getBoolean(PREFIX + key, false)) return
        // Only LIVETV_FILTER has its own text; any other key gets the VOD poster hint.
        val text = when (key) {
            "LIVETV_FILTER" -> R.string.showcase_live_tv_filter
            else -> R.string.showcase_vod_poster
        }
        showcase.show(target, target.context.getString(text))
        prefs.edit().putBoolean(PREFIX + key, true).apply()
    }
}
