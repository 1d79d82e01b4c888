package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link ITeiViaccessOrcaListener} events. */
public class TeiViaccessOrcaObserver extends ToiObserver<ITeiViaccessOrcaListener> {
    public TeiViaccessOrcaObserver() { super(ITeiViaccessOrcaListener.class); }
}
