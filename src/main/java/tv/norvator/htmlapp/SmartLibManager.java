/*
 * Wraps one SmartLib streaming session, created when newInstance builds the manager, and keeps the
 * metadata given to it. The caller attaches a player to the session. It can also register the
 * returned listener on media sources, so each failed media load increments this manager's counter.
 * stopSession ends the session.
 */
package tv.norvator.htmlapp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import tv.broadpeak.smartlib.SmartLib;
import tv.broadpeak.smartlib.session.streaming.StreamingSession;

/** One Broadpeak SmartLib streaming session around a player (ExoPlayer2Factory). */
public class SmartLibManager {

    /** What the session is opened for: the content's stream URL. */
    public static class SmartLibMetadata {
        public final String contentUrl;

        public SmartLibMetadata(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }

    private final StreamingSession session;
    private final SmartLibMetadata metadata;
    private int loadErrors;

    private SmartLibManager(SmartLibMetadata metadata) {
        this.metadata = metadata;
        // The session comes from the SmartLib singleton at construction, so each manager has its
        // own session.
        this.session = SmartLib.getInstance().createStreamingSession();
    }

    public static SmartLibManager newInstance(SmartLibMetadata metadata) {
        return new SmartLibManager(metadata);
    }

    public void attachPlayer(SimpleExoPlayer player) {
        session.attachPlayer(player);
    }

    /** Counts the media loads that failed, for the session's report. */
    @Nullable
    public MediaSourceEventListener getMediaSourceEventListener() {
        // Each call returns a new listener, but all of them increment the same loadErrors of this
        // manager.
        return new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                    com.google.android.exoplayer2.source.LoadEventInfo loadEventInfo,
                                    MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled) {
                // Canceled loads are counted as well, since wasCanceled is not checked.
                loadErrors++;
            }
        };
    }

    public void stopSession() {
        session.stopStreamingSession();
    }
}
