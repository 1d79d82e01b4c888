/*
 * Adds to the operation callbacks one that delivers the operation's typed result.
 */
package com.calbevel.kreatv.toi;

public interface IToiAsynchronousResultOperationListener<T> extends IToiAsynchronousOperationListener {
    void onResult(IToiAsynchronousResultOperation<T> operation, T result);
}
