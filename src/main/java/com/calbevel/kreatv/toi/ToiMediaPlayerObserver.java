package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiMediaPlayerListener} events. */
public class ToiMediaPlayerObserver extends ToiObserver<IToiMediaPlayerListener> {
    public ToiMediaPlayerObserver() { super(IToiMediaPlayerListener.class); }
}
