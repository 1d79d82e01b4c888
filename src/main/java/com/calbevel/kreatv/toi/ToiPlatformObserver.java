package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiPlatformListener} events. */
public class ToiPlatformObserver extends ToiObserver<IToiPlatformListener> {
    public ToiPlatformObserver() { super(IToiPlatformListener.class); }
}
