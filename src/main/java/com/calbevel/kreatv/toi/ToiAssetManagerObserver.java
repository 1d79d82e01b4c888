package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiAssetManagerListener} events. */
public class ToiAssetManagerObserver extends ToiObserver<IToiAssetManagerListener> {
    public ToiAssetManagerObserver() { super(IToiAssetManagerListener.class); }
}
