/*
 * Platform error that always carries the no-data code, 605.
 */
package com.calbevel.kreatv.toi;

public class ToiNoDataException extends ToiException {
    public ToiNoDataException(String message) { super(NO_DATA_EXCEPTION, message); }
}
