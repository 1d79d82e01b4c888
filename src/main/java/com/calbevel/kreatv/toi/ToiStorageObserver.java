package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiStorageListener} events. */
public class ToiStorageObserver extends ToiObserver<IToiStorageListener> {
    public ToiStorageObserver() { super(IToiStorageListener.class); }
}
