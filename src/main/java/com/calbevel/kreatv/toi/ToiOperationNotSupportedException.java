/*
 * Platform error that always carries the operation-not-supported code, 607.
 */
package com.calbevel.kreatv.toi;

public class ToiOperationNotSupportedException extends ToiException {
    public ToiOperationNotSupportedException(String message) { super(OPERATION_NOT_SUPPORTED_EXCEPTION, message); }
}
