package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiSoftwareListener} events. */
public class ToiSoftwareObserver extends ToiObserver<IToiSoftwareListener> {
    public ToiSoftwareObserver() { super(IToiSoftwareListener.class); }
}
