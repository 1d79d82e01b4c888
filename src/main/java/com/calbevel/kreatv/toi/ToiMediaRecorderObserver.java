package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiMediaRecorderListener} events. */
public class ToiMediaRecorderObserver extends ToiObserver<IToiMediaRecorderListener> {
    public ToiMediaRecorderObserver() { super(IToiMediaRecorderListener.class); }
}
