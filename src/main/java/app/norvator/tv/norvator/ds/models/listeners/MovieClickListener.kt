/*
 * Callback contract receiving a Context and the clicked Vod item.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.vod.Vod

interface MovieClickListener {
    fun onMovieClicked(context: Context, vod: Vod)
}
