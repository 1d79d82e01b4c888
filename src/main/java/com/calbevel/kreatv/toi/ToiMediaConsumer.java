package com.calbevel.kreatv.toi;

/** A media consumer instance. */
public class ToiMediaConsumer extends ToiInstanceBase {
    protected ToiMediaConsumer(String objAddress) { super(objAddress); }
}
