/*
 * Platform error that always carries the unhandled-value code, 611.
 */
package com.calbevel.kreatv.toi;

public class ToiUnhandledValueException extends ToiException {
    public ToiUnhandledValueException(String message) { super(UNHANDLED_VALUE_EXCEPTION, message); }
}
