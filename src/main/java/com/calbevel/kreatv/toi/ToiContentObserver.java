package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiContentListener} events. */
public class ToiContentObserver extends ToiObserver<IToiContentListener> {
    public ToiContentObserver() { super(IToiContentListener.class); }
}
