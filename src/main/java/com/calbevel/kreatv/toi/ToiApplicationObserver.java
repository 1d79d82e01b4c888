package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiApplicationListener} events. */
public class ToiApplicationObserver extends ToiObserver<IToiApplicationListener> {
    public ToiApplicationObserver() { super(IToiApplicationListener.class); }
}
