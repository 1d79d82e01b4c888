/*
 * Platform error that always carries the busy code, 601, with a message.
 */
package com.calbevel.kreatv.toi;

public class ToiBusyException extends ToiException {
    public ToiBusyException(String message) { super(BUSY_EXCEPTION, message); }
}
