package com.calbevel.kreatv.toi;

/** Base of the platform services: a service is the platform object addressed by its name. */
public class ToiServiceBase extends ToiInstanceBase {
    protected ToiServiceBase(String serviceName) {
        super(serviceName);
    }
}
