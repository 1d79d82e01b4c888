// Stand-in for Broadpeak SmartLib's StreamingSessionResult: the URL to play, or an error.
package tv.broadpeak.smartlib.session.streaming;

public class StreamingSessionResult {
    private final String url;

    StreamingSessionResult(String url) {
        this.url = url;
    }

    public boolean isError() {
        return url == null;
    }

    public String getURL() {
        return url;
    }
}
