package com.calbevel.kreatv.toi;

/** The primary (foreground) application. */
public class ToiPrimaryApplication extends ToiInstanceBase {
    protected ToiPrimaryApplication(String objAddress) { super(objAddress); }
}
