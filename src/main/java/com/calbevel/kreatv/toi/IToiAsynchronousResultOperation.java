package com.calbevel.kreatv.toi;

/** An asynchronous operation with a typed result. */
public interface IToiAsynchronousResultOperation<T> extends IToiAsynchronousOperation {
    T getResult();
    /** Returns the result once the operation has completed (or failed). */
    T waitForResult();
}
