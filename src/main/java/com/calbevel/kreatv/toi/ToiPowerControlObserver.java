package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiPowerControlListener} events. */
public class ToiPowerControlObserver extends ToiObserver<IToiPowerControlListener> {
    public ToiPowerControlObserver() { super(IToiPowerControlListener.class); }
}
