/*
 * Platform error carrying the unavailable code, 610, the code invokeCall gives socket failures.
 */
package com.calbevel.kreatv.toi;

public class ToiUnavailableException extends ToiException {
    public ToiUnavailableException(String message) { super(UNAVAILABLE_EXCEPTION, message); }
}
