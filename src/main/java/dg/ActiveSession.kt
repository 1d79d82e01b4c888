package dg

import tv.broadpeak.smartlib.session.streaming.StreamingSession

/** The SmartLib streaming session of the short being played. */
class ActiveSession(private val assetId: String, private val session: StreamingSession?) {
    fun assetId(): String = assetId

    fun streamingSession(): StreamingSession? = session
}
