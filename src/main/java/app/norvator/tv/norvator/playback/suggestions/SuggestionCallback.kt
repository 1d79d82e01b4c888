package app.norvator.tv.norvator.playback.suggestions

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the end-of-playback suggestions report: an asset picked to play next, or back (no next). */
interface SuggestionCallback {
    fun onPosterClick(asset: ShortAsset)

    fun onBack()
}
