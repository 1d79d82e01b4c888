package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiInformationListener} events. */
public class ToiInformationObserver extends ToiObserver<IToiInformationListener> {
    public ToiInformationObserver() { super(IToiInformationListener.class); }
}
