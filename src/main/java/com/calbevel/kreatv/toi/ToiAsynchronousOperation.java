/*
 * Wraps one operation created on a ToiOperationManager and follows it through the manager's
 * events. The constructor creates the operation and registers this object as an event listener.
 * onOperationResult filters events by id, replaces the stored info and reports state and progress
 * changes to the optional listener. When the operation ends, cleanup releases it, unregisters the
 * listener and raises the ready signal that waitForCompletion blocks on.
 */
package com.calbevel.kreatv.toi;

/**
 * <p>
 * Represents an asynchronous operation object entity.
 *
 */
class ToiAsynchronousOperation implements IToiAsynchronousOperation, IToiOperationListener {
    protected static final int OP_RESULT_NONE = 0;
    protected ToiOperationManager operationManager;
    protected IToiAsynchronousOperationListener operationListener;
    protected ReadySignal signal;
    protected ToiOperationManager.ToiOperationInfo info;


    protected ToiAsynchronousOperation(ToiOperationManager operationManager,
                                       IToiAsynchronousOperationListener
                                               operationListener) {
        this.operationManager = operationManager;
        this.operationListener = operationListener;
        signal = new ReadySignal();

        info = new ToiOperationManager.ToiOperationInfo();
        try {
            // If creation throws, no event listener is registered, so no callbacks follow; the
            // state becomes FAILED and the signal is set at once, so waitForCompletion returns
            // immediately.
            info.id = operationManager.createOperation("OperationData");
            info.state =
                    ToiOperationManager.ToiOperationState.OPERATION_PENDING;
            // register for operation events after creating the operation
            operationManager.addEventListener(this);
        } catch (ToiInvalidArgumentException | ToiNotEnoughResourcesException e) {
            e.printStackTrace();
            info.state =
                    ToiOperationManager.ToiOperationState.OPERATION_FAILED;
            signal.setReady();
        }

    }

    @Override
    public void cancel() {
        try {
            operationManager.cancelOperation(info.id);
        } catch (ToiInvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getError() {
        return info.errorCode;

    }

    public int getId() {
        return info.id;
    }

    @Override
    public int getProgress() {
        return info.progress;
    }

    @Override
    public IToiAsynchronousOperation.ToiOperationState getState() {
        IToiAsynchronousOperation.ToiOperationState ret =
                IToiAsynchronousOperation.ToiOperationState.OPERATION_PENDING;
        try {
            // Maps the manager's state to the interface enum by numeric value; any exception
            // leaves the result as PENDING.
            ret = IToiAsynchronousOperation.ToiOperationState.toEnum(info.state.getValue());
        } catch (Exception ex) {

        }
        return ret;
    }

    @Override
    public void waitForCompletion() {
        synchronized (signal) {
            // loop - just in case we're notified and we're still not ready...
            while (signal.isReady() == false) {
                try {
                    // An interrupt is only printed and the loop waits again, so this method
                    // returns only once the signal is ready.
                    signal.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

        }

    }

    @Override
    public void onOperationResult(
            ToiOperationManager.ToiOperationInfo operationInfo, int opResult) {
        // The manager delivers events for every operation to each registered listener, so events
        // for other ids are ignored.
        if (getId() != operationInfo.id) {
            // do nothing
            return;

        }
        // The previous info is kept so that state and progress changes can be detected after the
        // stored info is replaced.
        final ToiOperationManager.ToiOperationInfo oldInfo = info;
        // store the new info
        info = operationInfo;
        // Without a listener, any non-pending state ends the operation, which still releases it
        // and wakes waiters.
        if (operationListener == null && info.state != ToiOperationManager.ToiOperationState.OPERATION_PENDING) cleanup();
        if (operationListener != null) {
            // notify on state completion/failure
            if (operationInfo.state != oldInfo.state) {
                // Cleanup runs before the callback, so waiters are already released when
                // onCompleted or onError is called.
                if (info.state.equals(ToiOperationManager.ToiOperationState.OPERATION_COMPLETED)) {
                    // cleanup
                    cleanup();
                    // raise event
                    operationListener.onCompleted(this);

                } else if (info.state.equals(ToiOperationManager.ToiOperationState.OPERATION_FAILED)) {
                    cleanup();
                    operationListener.onError(this);

                }
            }
            // Checked after the state branch, so a single event that changes both state and
            // progress reports the progress after the completion or error callback.
            if (info.progress != oldInfo.progress) {
                // notify on progress change
                operationListener.onProgress(this);
            }
        }

    }

    protected void cleanup() {
        try {
            // release the operation
            operationManager.releaseOperation(getId());
            // de-register from the OperationManager events
            operationManager.removeEventListener(this);
        } catch (ToiInvalidArgumentException e) {
            e.printStackTrace();
        }

        // raise the ready flag and wake up any waiters
        synchronized (signal) {
            // The flag check means that a repeated cleanup does not notify waiters again.
            if (signal.isReady() == false) {
                signal.setReady();
                signal.notifyAll();
            }
        }

    }

    /**
     * Ready flag used as the monitor for waitForCompletion and cleanup; once set, it is never
     * cleared.
     */
    protected static class ReadySignal {
        public ReadySignal() {
        }

        public void setReady() {
            isReady = true;
        }

        public boolean isReady() {
            return isReady;
        }

        private boolean isReady = false;

    }

}
