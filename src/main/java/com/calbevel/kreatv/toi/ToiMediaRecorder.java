package com.calbevel.kreatv.toi;

/** A media recorder instance. */
public class ToiMediaRecorder extends ToiMediaRecorderBase {
    protected ToiMediaRecorder(String objAddress) { super(objAddress); }
}
