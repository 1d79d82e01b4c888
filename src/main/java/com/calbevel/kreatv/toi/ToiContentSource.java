package com.calbevel.kreatv.toi;

/** An instance of a content source. */
public class ToiContentSource extends ToiInstanceBase {
    protected ToiContentSource(String objAddress) { super(objAddress); }
}
