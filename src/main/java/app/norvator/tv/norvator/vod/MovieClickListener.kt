/*
 * Opens playback for a clicked video by starting the activity intent that PlaybackIntents builds
 * for that video.
 */
package app.norvator.tv.norvator.vod

import android.content.Context
import app.norvator.tv.norvator.ds.models.listeners.MovieClickListener as MovieListener
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.playback.PlaybackIntents

internal object MovieClickListener : MovieListener {
    override fun onMovieClicked(context: Context, vod: Vod) {
        context.startActivity(PlaybackIntents.forVod(context, vod))
    }
}
