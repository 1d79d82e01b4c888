package com.calbevel.kreatv.toi;

/** An instance of an EPG content source. */
public class ToiEpgContentSource extends ToiInstanceBase {
    protected ToiEpgContentSource(String objAddress) { super(objAddress); }
}
