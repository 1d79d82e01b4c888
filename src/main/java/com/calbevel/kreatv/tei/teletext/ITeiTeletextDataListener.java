package com.calbevel.kreatv.tei.teletext;

public interface ITeiTeletextDataListener {
    /** Teletext TS packets as read from the relay. */
    void onTeletextDataAvailable(byte[] data);

    /** The channel has no teletext, or the feed stopped. */
    void onTeletextDataUnavailable();
}
