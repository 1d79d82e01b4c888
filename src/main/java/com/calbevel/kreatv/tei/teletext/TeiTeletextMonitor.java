package com.calbevel.kreatv.tei.teletext;

import com.calbevel.kreatv.toi.ToiInvalidArgumentException;

/** Feed of the raw teletext TS packets of the channel playing. */
public interface TeiTeletextMonitor {
    static TeiTeletextMonitor getInstance() {
        return TeiTeletextMonitorImpl.getInstance();
    }

    /** @throws IllegalStateException with no listener, when started already, or when nothing plays */
    void start() throws IllegalStateException;

    void stop();

    void addEventListener(ITeiTeletextDataListener listener) throws ToiInvalidArgumentException;

    void removeEventListener(ITeiTeletextDataListener listener) throws ToiInvalidArgumentException;
}
