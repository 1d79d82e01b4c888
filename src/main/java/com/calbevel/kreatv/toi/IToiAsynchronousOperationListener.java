/*
 * Callbacks for an asynchronous operation's completion, error and progress, each given the
 * operation itself.
 */
package com.calbevel.kreatv.toi;

public interface IToiAsynchronousOperationListener {
    void onCompleted(IToiAsynchronousOperation operation);
    void onError(IToiAsynchronousOperation operation);
    void onProgress(IToiAsynchronousOperation operation);
}
