// Stand-in for Broadpeak SmartLib (tv.broadpeak.smartlib, served only from Broadpeak's own repository):
// the entry point that opens streaming sessions (CDN redirection and session analytics on the real SDK).
package tv.broadpeak.smartlib;

import tv.broadpeak.smartlib.session.streaming.StreamingSession;

public class SmartLib {
    private static final SmartLib INSTANCE = new SmartLib();

    public static SmartLib getInstance() {
        return INSTANCE;
    }

    public StreamingSession createStreamingSession() {
        return new StreamingSession();
    }
}
