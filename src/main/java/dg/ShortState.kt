package dg

import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import kotlinx.coroutines.flow.StateFlow

/**
 * A short at its [position] in the pager: before its details are loaded only the asset; after, its
 * [player] with the [mediaSource] to play, the asset played ([playbackSource]), the backend's [mediaUrl]
 * (with its error when the short can't be played) and the [streamUrl] the player plays.
 */
class ShortState(
    val asset: ShortAsset,
    val position: Int,
    val player: ExoPlayer? = null,
    val mediaSource: StateFlow<MediaSource?>? = null,
    val playbackSource: ShortAsset? = null,
    val mediaUrl: MediaUrl? = null,
    val streamUrl: String? = null,
) {
    /** Its details are being loaded. */
    var isLoading = false
}
