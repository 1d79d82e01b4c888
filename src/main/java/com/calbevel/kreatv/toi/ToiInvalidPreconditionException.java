/*
 * Platform error that always carries the invalid-precondition code, 604.
 */
package com.calbevel.kreatv.toi;

public class ToiInvalidPreconditionException extends ToiException {
    public ToiInvalidPreconditionException(String message) { super(INVALID_PRECONDITION_EXCEPTION, message); }
}
