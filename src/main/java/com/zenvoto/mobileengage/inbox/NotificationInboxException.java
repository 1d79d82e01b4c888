/*
 * Declares a checked exception, so callers must catch or declare it.
 */
package com.zenvoto.mobileengage.inbox;

/**
 * Only the implicit no-argument constructor exists, so instances carry no message or cause.
 */
public class NotificationInboxException extends Exception {
}
