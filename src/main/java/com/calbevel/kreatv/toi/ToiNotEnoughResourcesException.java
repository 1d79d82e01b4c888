/*
 * Platform error that always carries the not-enough-resources code, 606.
 */
package com.calbevel.kreatv.toi;

public class ToiNotEnoughResourcesException extends ToiException {
    public ToiNotEnoughResourcesException(String message) { super(NOT_ENOUGH_RESOURCES_EXCEPTION, message); }
}
