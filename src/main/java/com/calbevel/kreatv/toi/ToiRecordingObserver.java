package com.calbevel.kreatv.toi;

/** Listener endpoint for {@link IToiRecordingListener} events. */
public class ToiRecordingObserver extends ToiObserver<IToiRecordingListener> {
    public ToiRecordingObserver() { super(IToiRecordingListener.class); }
}
