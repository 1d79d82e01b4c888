package com.calbevel.kreatv.toi;

/** An instance of a recorded-content source. */
public class ToiRecordedContentSource extends ToiInstanceBase {
    protected ToiRecordedContentSource(String objAddress) { super(objAddress); }
}
