package com.calbevel.kreatv.toi;

import java.lang.reflect.UndeclaredThrowableException;
import com.google.gson.Gson;

class ToiDvbTScanner extends ToiDvbScannerBase{
    protected static final String ToiInterfaceName = "IToiDvbTScanner";

    protected ToiDvbTScanner(String objAddress) {
        super(objAddress);
    }

    /**
     * Clears tuner frequency range values.
     * @throws ToiInvalidPreconditionException - DVB Scanner is not created
    */
    public void clear()throws ToiInvalidPreconditionException{
        BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();
        try {
            invokeCall(binIpcParameterStack, ToiInterfaceName, "Clear", 0);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Checks all Transponders and store the results (services, bouquet id and frequency).
     * @param callback - callback to be called when operation completes
     * @param storeMode - store scan info results to database
     * @return Asynchronous operation
     * @throws ToiInvalidArgumentException - supplied parameter value is not valid
     * @throws ToiInvalidPreconditionException - DVB Scanner is not created or database clear is in progress,
                                                 or frequency list is empty
     */
    public IToiAsynchronousOperation scan(IToiAsynchronousOperationListener callback, ToiDvbScannerBase.ToiStoreMode storeMode)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException{

        ToiOperationManager operationManager = ToiFrontendService.getInstance().getOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(operationManager, callback);
        scan(operation.getId(), storeMode);
        return operation;
    }

    protected void scan(int operationId, ToiDvbScannerBase.ToiStoreMode storeMode)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException{
        BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();
        binIpcParameterStack.push_int(operationId);
        binIpcParameterStack.push_int(storeMode.getValue());
        try {
            invokeCall(binIpcParameterStack, ToiInterfaceName, "Scan", 1);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Adds procedure for scanning frequency range.
     * @param tunerParams - default parameters for all frequencies within frequency range
     * @param frequencyRange - [in] parameters for defining frequency range
     * @throws ToiInvalidPreconditionException - DVB Scanner is not created
     * @throws ToiInvalidArgumentException - Start frequency is bigger than End frequency,
                                             or step frequency is 0 or more than end - start,
                                             or frequency range settings are repeated in the list of settings.
     */
    public void addFrequencyScanParameters(ToiDvbTFrontendParameters tunerParams, ToiFrequencyRange frequencyRange)
            throws ToiInvalidPreconditionException, ToiInvalidArgumentException{
            BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();
            binIpcParameterStack.push_int(tunerParams.bandwidth.getValue());
            binIpcParameterStack.push_boolean(tunerParams.useHighPriority);
            binIpcParameterStack.push_long(frequencyRange.start);
            binIpcParameterStack.push_long(frequencyRange.end);
            binIpcParameterStack.push_int(frequencyRange.step);
            try {
                invokeCall(binIpcParameterStack, ToiInterfaceName, "AddFrequencyScanParameters", 2);
            } catch (ToiException e) {
                if (e.getExceptionCode() == 604) {
                    throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
                } else if (e.getExceptionCode() == 603) {
                    throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
                }
                else throw new UndeclaredThrowableException(e);
            }
    }

    public static class ToiDvbTFrontendParameters extends ToiStructureBase{
        /** DVB-T bandwidth */
        public ToiDvbTBandwidth bandwidth;
        /** If set to non zero value, DVB-T HP (high priority) mode is used.
                                If set to zero value, DVB-T LP (low priority) mdode is used (if available). */
        public boolean useHighPriority;

        protected static ToiDvbTFrontendParameters Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiDvbTFrontendParameters.class);
        }
    }
    /** DVB-T bandwidth values */
    public enum ToiDvbTBandwidth
    {
        /**< Any bandwidth*/
        BANDWIDTH_ANY(0),
        /**< 8 Mhz signal bandwidth*/
        BANDWIDTH_8MHZ(1),
        /**< 7 Mhz signal bandwidth*/
        BANDWIDTH_7MHZ(2),
        /**< 6 Mhz signal bandwidth*/
        BANDWIDTH_6MHZ(3),
        /**< 5 Mhz signal bandwidth*/
        BANDWIDTH_5MHZ(4);

        private int mValue;

        ToiDvbTBandwidth(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiDvbTBandwidth toEnum(int v) throws Exception {
            for (ToiDvbTBandwidth value : ToiDvbTBandwidth.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }
}
