package com.calbevel.kreatv.toi;

import java.util.List;

/**
 * Base class of classes that implement a {@link IToiAsynchronousResultOperation}
 * asynchronous operation object.
 *
 * @param <T>
 *            - The type of the result returned when the operation is
 *            complete.
 */
abstract class ToiAsynchronousResultOperation<T> extends ToiAsynchronousOperation implements IToiAsynchronousResultOperation<T> {
    protected T opResult;
    IToiAsynchronousResultOperationListener<T> resultOperationListener;


    public ToiAsynchronousResultOperation(ToiOperationManager operationManager,
                                          IToiAsynchronousResultOperationListener<T> operationListener) {
        super(operationManager, operationListener);
        this.resultOperationListener = operationListener;

    }

    /**
     * @return The operation result.
     */
    @Override
    public T getResult() {
        return opResult;
    }

    /**
     * This method will return only after the operation has been completed (or
     * failed).
     *
     * @return The operation result.
     */
    @Override
    public T waitForResult() {
        waitForCompletion();
        return getResult();
    }

    /**
     * Overrides the onOperationResult() method to read the result with
     * {@link #readResult(int)} into a strongly typed result.
     */
    @Override
    public void onOperationResult(ToiOperationManager.ToiOperationInfo operation, int opResult) {
        if (getId() != operation.id) {
            return;

        }
        if (opResult != OP_RESULT_NONE) {
            // read result - can be executed only once, therefore it is
            // executed before calling the operation listener
            setResult(readResult(opResult));
        }
        super.onOperationResult(operation, opResult);
        if (operation.state == ToiOperationManager.ToiOperationState.OPERATION_COMPLETED) {
            if (resultOperationListener != null) {
                // invoke the operation listener
                resultOperationListener.onResult(this, this.opResult);

            }
        }

    }

    protected void setResult(T opResult) {
        if (this.opResult == null) {
            this.opResult = opResult;
        } else if (opResult instanceof List) {
            ((List) this.opResult).addAll((List) opResult);
        } else {
            this.opResult = opResult;
        }

    }

    /**
     * Derived classes should override this method to read the operation result.
     *
     * @param opResult
     *            - The operation result reported by the operation manager.
     */
    protected abstract T readResult(int opResult);

}
