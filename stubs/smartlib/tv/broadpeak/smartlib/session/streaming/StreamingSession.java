// Stand-in for Broadpeak SmartLib's StreamingSession: one playback session. The real SDK asks Broadpeak's
// CDN for the redirected stream URL; with no CDN here getURL hands the content URL back unchanged.
package tv.broadpeak.smartlib.session.streaming;

public class StreamingSession {
    private Object player;
    private boolean stopped;

    public void attachPlayer(Object player) {
        this.player = player;
    }

    public StreamingSessionResult getURL(String contentUrl) {
        if (stopped || contentUrl == null || contentUrl.isEmpty()) return new StreamingSessionResult(null);
        return new StreamingSessionResult(contentUrl);
    }

    public void stopStreamingSession() {
        stopped = true;
        player = null;
    }

    public Object getPlayer() {
        return player;
    }

    public boolean isStopped() {
        return stopped;
    }
}
