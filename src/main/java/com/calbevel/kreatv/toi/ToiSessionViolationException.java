/*
 * Platform error that always carries the session-violation code, 609.
 */
package com.calbevel.kreatv.toi;

public class ToiSessionViolationException extends ToiException {
    public ToiSessionViolationException(String message) { super(SESSION_VIOLATION_EXCEPTION, message); }
}
