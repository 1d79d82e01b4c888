package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiMediaSessionListener} events. */
public class ToiMediaSessionObserver extends ToiObserver<IToiMediaSessionListener> {
    public ToiMediaSessionObserver() { super(IToiMediaSessionListener.class); }
}
