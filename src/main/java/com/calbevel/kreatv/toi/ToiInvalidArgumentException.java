/*
 * Platform error that always carries the invalid-argument code, 603.
 */
package com.calbevel.kreatv.toi;

public class ToiInvalidArgumentException extends ToiException {
    public ToiInvalidArgumentException(String message) { super(INVALID_ARGUMENT_EXCEPTION, message); }
}
