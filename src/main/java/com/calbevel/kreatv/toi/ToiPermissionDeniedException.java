/*
 * Platform error that always carries the permission-denied code, 608.
 */
package com.calbevel.kreatv.toi;

public class ToiPermissionDeniedException extends ToiException {
    public ToiPermissionDeniedException(String message) { super(PERMISSION_DENIED_EXCEPTION, message); }
}
