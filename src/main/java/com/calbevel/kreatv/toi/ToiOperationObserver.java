package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiOperationListener} events. */
public class ToiOperationObserver extends ToiObserver<IToiOperationListener> {
    public ToiOperationObserver() { super(IToiOperationListener.class); }
}
