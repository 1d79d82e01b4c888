package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiFrontendListener} events. */
public class ToiFrontendObserver extends ToiObserver<IToiFrontendListener> {
    public ToiFrontendObserver() { super(IToiFrontendListener.class); }
}
