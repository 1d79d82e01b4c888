package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiSecondaryApplicationListener} events. */
public class ToiSecondaryApplicationObserver extends ToiObserver<IToiSecondaryApplicationListener> {
    public ToiSecondaryApplicationObserver() { super(IToiSecondaryApplicationListener.class); }
}
