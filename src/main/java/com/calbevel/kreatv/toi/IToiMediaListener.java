package com.calbevel.kreatv.toi;

/**
 * Its method names are the callback names that ToiObserver matches events by.
 */
public interface IToiMediaListener {
    /** A session of a subscribed type was created, changed state or was released. */
    void onSessionChanged(ToiMediaService.ToiSessionInfo session);
}
