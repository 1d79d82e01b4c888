/*
 * Carries a platform error code with its message. The constants name the codes; each subclass
 * fixes one of them, and the static helpers build the matching subclass from a message.
 */
package com.calbevel.kreatv.toi;

/** Error reported by the platform for a call: its error code and message. */
public class ToiException extends Exception {
    /**
     * Codes run from 601 to 611, skipping 602. invokeCall throws a plain ToiException with the
     * code from the reply, so callers test getExceptionCode against these rather than catch a
     * subclass.
     */
    public static final int BUSY_EXCEPTION = 601;
    public static final int INVALID_ARGUMENT_EXCEPTION = 603;
    public static final int INVALID_PRECONDITION_EXCEPTION = 604;
    public static final int NO_DATA_EXCEPTION = 605;
    public static final int NOT_ENOUGH_RESOURCES_EXCEPTION = 606;
    public static final int OPERATION_NOT_SUPPORTED_EXCEPTION = 607;
    public static final int PERMISSION_DENIED_EXCEPTION = 608;
    public static final int SESSION_VIOLATION_EXCEPTION = 609;
    public static final int UNAVAILABLE_EXCEPTION = 610;
    public static final int UNHANDLED_VALUE_EXCEPTION = 611;

    private final int code;

    public ToiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Returns whatever code the exception was built with, which need not be one of the constants
     * above.
     */
    public int getExceptionCode() { return code; }

    /**
     * Each helper only constructs its subclass and does not throw, so the caller writes throw
     * ConvertToToiBusyException(m) and the like.
     */
    public static ToiBusyException ConvertToToiBusyException(String m) { return new ToiBusyException(m); }
    public static ToiInvalidArgumentException ConvertToToiInvalidArgumentException(String m) { return new ToiInvalidArgumentException(m); }
    public static ToiInvalidPreconditionException ConvertToToiInvalidPreconditionException(String m) { return new ToiInvalidPreconditionException(m); }
    public static ToiNoDataException ConvertToToiNoDataException(String m) { return new ToiNoDataException(m); }
    public static ToiNotEnoughResourcesException ConvertToToiNotEnoughResourcesException(String m) { return new ToiNotEnoughResourcesException(m); }
    public static ToiOperationNotSupportedException ConvertToToiOperationNotSupportedException(String m) { return new ToiOperationNotSupportedException(m); }
    public static ToiPermissionDeniedException ConvertToToiPermissionDeniedException(String m) { return new ToiPermissionDeniedException(m); }
    public static ToiSessionViolationException ConvertToToiSessionViolationException(String m) { return new ToiSessionViolationException(m); }
    public static ToiUnavailableException ConvertToToiUnavailableException(String m) { return new ToiUnavailableException(m); }
    public static ToiUnhandledValueException ConvertToToiUnhandledValueException(String m) { return new ToiUnhandledValueException(m); }
}
