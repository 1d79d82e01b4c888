package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiResourceListener} events. */
public class ToiResourceObserver extends ToiObserver<IToiResourceListener> {
    public ToiResourceObserver() { super(IToiResourceListener.class); }
}
