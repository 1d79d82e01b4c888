package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiMediaProducerListener} events. */
public class ToiMediaProducerObserver extends ToiObserver<IToiMediaProducerListener> {
    public ToiMediaProducerObserver() { super(IToiMediaProducerListener.class); }
}
