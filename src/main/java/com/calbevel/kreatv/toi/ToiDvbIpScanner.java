/*
 * Proxy for a DVB-IP scanner, the platform object at the given address.
 */
package com.calbevel.kreatv.toi;

/** A DVB-IP scanner. */
public class ToiDvbIpScanner extends ToiDvbScannerBase {
    protected ToiDvbIpScanner(String objAddress) { super(objAddress); }
}
