package tv.norvator.shorts

import app.norvator.tv.norvator.model.stream.MediaUrl

import bg.ShortsRepository

import com.google.android.exoplayer2.source.MediaSource

import tv.broadpeak.smartlib.session.streaming.StreamingSession

// Hands media source resolution over to the view's callback, if one is set.
class StreamingCallback internal constructor(
    private val view: ShortsView
) : ShortsRepository.Callback {
    override fun onPlayRequested() {}
    override suspend fun resolveMediaSource(mediaUrl: MediaUrl, streamURL: String, session: StreamingSession): MediaSource? = view.currentCallback?.resolveMediaSource(mediaUrl, streamURL, session)
}
