package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiMediaListener} events. */
public class ToiMediaObserver extends ToiObserver<IToiMediaListener> {
    public ToiMediaObserver() { super(IToiMediaListener.class); }
}
