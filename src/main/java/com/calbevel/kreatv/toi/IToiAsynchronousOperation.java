package com.calbevel.kreatv.toi;

/** An operation the platform runs asynchronously: its state, progress and error. */
public interface IToiAsynchronousOperation {
    void cancel();
    int getError();
    int getId();
    int getProgress();
    ToiOperationState getState();
    /** Returns when the operation has completed or failed. */
    void waitForCompletion();

    enum ToiOperationState {
        OPERATION_PENDING(0), OPERATION_COMPLETED(1), OPERATION_FAILED(2);
        private final int value;
        ToiOperationState(int v) { value = v; }
        public int getValue() { return value; }
        public static ToiOperationState toEnum(int v) throws Exception {
            for (ToiOperationState s : values()) if (s.value == v) return s;
            throw new Exception("Unsupported enum value:" + v);
        }
    }
}
