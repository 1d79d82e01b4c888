package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiSoftwareService extends ToiServiceBase {

    private static ToiSoftwareService mToiSoftwareService;
    /** The name of service. */
    protected static final String TOISOFTWARESERVICE_NAME = "SoftwareService";
    /** Interface name of Software Service */
    protected static final String ToiInterfaceName = "IToiSoftwareService";
    /** Missing resource when starting new asynchronous operation */
    public static final int OP_ERROR_RESOURCE_CONFLICT = -3;
    /** Meta-datas of software update */
    public static class ToiSoftwareInfo extends ToiStructureBase {
        /** id of the software package. */
        public int id;
        /** version of the software package. */
        public String version;
        /** Source of the software package. */
        public Optional<ToiSoftwareSource> source = Optional.empty();
        /** Type of the software package. */
        public ToiSoftwareType type;
        /** Timestamp of last state change. */
        public Optional<Long> timestamp = Optional.empty();
        /** State of software package. */
        public ToiSoftwareState state;
        protected static ToiSoftwareInfo Builder(String builderString) {
            Gson gson = new Gson();
            ToiSoftwareInfo info = gson.fromJson(builderString, ToiSoftwareInfo.class);
            return info;
        }
    }
    /** State of a software package. */
    public enum ToiSoftwareState {
        /** A software file is available. */
        SOFTWARE_STATE_AVAILABLE(0),
        /** Downloading of this software file is in progress. */
        SOFTWARE_STATE_DOWNLOADING(1),
        /** Software file is downloaded. */
        SOFTWARE_STATE_DOWNLOADED(2),
        /** Software file is installing. */
        SOFTWARE_STATE_INSTALLING(3),
        /** Installation of this software file is done, but the new software is not active until the next reboot. */
        SOFTWARE_STATE_INSTALLED_PENDING_REBOOT(4),
        /** Software file is installed and active. */
        SOFTWARE_STATE_INSTALLED_AND_ACTIVE(5),
        /** Software file is unavailable. */
        SOFTWARE_STATE_UNAVAILABLE(6);
        private int mValue;
        private ToiSoftwareState(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Convert integer to enum value
         * @param n Integer to be converted
         * @return Enum value
         * @throws Exception Cannot find a matched enum value for the input integer
         */
        public static ToiSoftwareState toEnum(int n) throws Exception {

            for (ToiSoftwareState state : ToiSoftwareState.values()) {
                if (state.mValue == n) {
                    return state;
                }
            }
            throw new Exception ("Unsupported enum value:" + n);
        }
    }
    /** Type of software package. */
    public enum ToiSoftwareType {
        /** Base system software package. */
        SOFTWARE_TYPE_SYSTEM(0),
        /** UI software package. */
        SOFTWARE_TYPE_UI(1);
        private int mValue;
        private ToiSoftwareType(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Convert integer to enum value
         * @param n Integer to be converted
         * @return Enum value
         * @throws Exception Cannot find a matched enum value for the input integer
         */
        public static ToiSoftwareType toEnum(int n) throws Exception {

            for (ToiSoftwareType type : ToiSoftwareType.values()) {
                if (type.mValue == n) {
                    return type;
                }
            }
            throw new Exception ("Unsupported enum value:" + n);
        }
    }
    /** Source of the software package. */
    public enum ToiSoftwareSource {
        /** Over IP. */
        SOFTWARE_SOURCE_IP(0),
        /** Over DVB. */
        SOFTWARE_SOURCE_DVB(1);
        private int mValue;
        private ToiSoftwareSource(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Convert integer to enum value
         * @param n Integer to be converted
         * @return Enum value
         * @throws Exception Cannot find a matched enum value for the input integer
         */
        public static ToiSoftwareSource toEnum(int n) throws Exception {

            for (ToiSoftwareSource source : ToiSoftwareSource.values()) {
                if (source.mValue == n) {
                    return source;
                }
            }
            throw new Exception ("Unsupported enum value:" + n);
        }
    }
    /** Observer to handle software update events */
    protected ToiSoftwareObserver observer = null;

    /**
     * Protected constructor to be used internally within the class and its derivatives
     */
    protected ToiSoftwareService() {

        super(TOISOFTWARESERVICE_NAME);
    }

    /**
     * Static method to get the general Software service instance.
     * @return ToiSoftwareService object
     */
    public static synchronized ToiSoftwareService getInstance() {
        if (mToiSoftwareService == null) {
            mToiSoftwareService = new ToiSoftwareService();
        }
        return mToiSoftwareService;
    }

    /**
     * GetOperationManager operation.
     * @return Operation manager for the current operation manager address, or null on failure
     */
    protected ToiOperationManager getOperationManager() {
        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        try {
            output = invokeCall(parameterStack, ToiInterfaceName, "GetOperationManager", 0);
        } catch (ToiException e2) {
            e2.printStackTrace();
        }
        JSONObject jobj = new JSONObject();
        if (output != null) {
            try {
                String address = output.pop_String();
                jobj.put("address", address);
                return new ToiOperationManager(address);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Search operation.
     * @param listener Listener object to be notified about operation progress
     * @param type Package type to check
     * @return Asynchronous operation object associated to this operation
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    public IToiAsynchronousOperation search(IToiAsynchronousOperationListener listener, ToiSoftwareType type) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiAsynchronousOperation operation = null;
        ToiOperationManager manager = getOperationManager();
        operation = new ToiAsynchronousOperation(manager, listener);
        search(operation.getId(), type);
        return operation;
    }

    /**
     * Search operation.
     * @param operationId Operation id to be used in the async operation
     * @param type Package type to check
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    protected void search(int operationId, ToiSoftwareType type)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        parameterStack.push_int(operationId);
        parameterStack.push_int(type.getValue());
        try {
            invokeCall(parameterStack, ToiInterfaceName, "Search", 1);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604){
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Download operation.
     * @param listener Listener object to be notified about operation progress
     * @param softwareId id of software package to download
     * @return Asynchronous operation object associated to this operation
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    public IToiAsynchronousOperation download(IToiAsynchronousOperationListener listener, int softwareId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiAsynchronousOperation operation = null;
        ToiOperationManager manager = getOperationManager();
        operation = new ToiAsynchronousOperation(manager, listener);
        download(operation.getId(), softwareId);
        return operation;
    }

    /**
     * Download operation.
     * @param operationId Operation id to be used in the async operation
     * @param softwareId id of software package to download
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    protected void download(int operationId, int softwareId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        parameterStack.push_int(operationId);
        parameterStack.push_int(softwareId);
        try {
            invokeCall(parameterStack, ToiInterfaceName, "Download", 2);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604){
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Install operation.
     * @param listener Listener object to be notified about operation progress
     * @param softwareId id of software package to install
     * @return Asynchronous operation object associated to this operation
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    public IToiAsynchronousOperation install(IToiAsynchronousOperationListener listener, int softwareId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiAsynchronousOperation operation = null;
        ToiOperationManager manager = getOperationManager();
        operation = new ToiAsynchronousOperation(manager, listener);
        install(operation.getId(), softwareId);
        return operation;
    }

    /**
     * Install operation.
     * @param operationId Operation id to be used in the async operation
     * @param softwareId id of software package to install
     * @throws ToiInvalidArgumentException Invalid argument
     * @throws ToiInvalidPreconditionException Invalid pre-condition
     */
    protected void install(int operationId, int softwareId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        parameterStack.push_int(operationId);
        parameterStack.push_int(softwareId);
        try {
            invokeCall(parameterStack, ToiInterfaceName, "Install", 3);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604){
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * GetSoftwareInfo operation.
     * @return Software package meta-data
     */
    public List<ToiSoftwareInfo> getSoftwareInfo() {
        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        try {
            output = invokeCall(parameterStack, ToiInterfaceName, "GetSoftwareInfo", 4);
        } catch (ToiException e2) {
            e2.printStackTrace();
        }
        List<ToiSoftwareInfo> infoArr = new ArrayList<>();
        JSONObject jobj = new JSONObject();
        if (output != null) {
            try {
                List<ToiSoftwareInfo> infoSequence = new ArrayList<>();
                int count = output.pop_int();
                for (int i = 0; i < count; i++) {
                    ToiSoftwareInfo infoStruct = new ToiSoftwareInfo();
                    //parse optional value
                    if(output.pop_boolean())
                    {
                        infoStruct.timestamp = Optional.of(output.pop_long());
                    }
                    //parse optional value
                    if(output.pop_boolean())
                    {
                        ToiSoftwareSource itemEnum = null;
                        try {
                            itemEnum = ToiSoftwareSource.toEnum(output.pop_int());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						infoStruct.source = Optional.ofNullable(itemEnum);
                    }
                    try {
                        infoStruct.state = ToiSoftwareState.toEnum(output.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    infoStruct.version = output.pop_String();
                    try {
                        infoStruct.type = ToiSoftwareType.toEnum(output.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    infoStruct.id = output.pop_int();
                    infoSequence.add(infoStruct);
                }
                Gson gson = new Gson();
                String infoSequenceJson = gson.toJsonTree(infoSequence).getAsJsonArray().toString();
                jobj.put("infoSequence", new JSONArray(infoSequenceJson));
                infoArr = infoSequence;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return infoArr;
    }

    /**
     * ClearSoftwareInfo operation.
     */
    public void clearSoftwareInfo() {
        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        try {
            invokeCall(parameterStack, ToiInterfaceName, "ClearSoftwareInfo", 5);
        } catch (ToiException e) {
            e.printStackTrace();
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Register a listener for ToiSoftwareService
     * @param listener Listener object to be notified about operation progress
     * @throws ToiInvalidArgumentException Invalid argument
     */
    public void addEventListener(IToiSoftwareListener listener) throws ToiInvalidArgumentException {
        if(observer == null) {
            observer = new ToiSoftwareObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    /**
     * RegisterObserver operation.
     * @throws ToiInvalidArgumentException Invalid argument
     */
    protected void registerObserver(int eventType, String observerAddress) throws ToiInvalidArgumentException {

        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        parameterStack.push_int(eventType);
        parameterStack.push_String(observerAddress);
        try {
            invokeCall(parameterStack, ToiInterfaceName, "RegisterObserver", 6);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unregister a listener for ToiSoftwareService
     * @param listener Listener object which is to be unregistered
     * @throws ToiInvalidArgumentException Invalid argument
     */
    public void removeEventListener(IToiSoftwareListener listener) throws ToiInvalidArgumentException {
        if(observer == null || listener == null){
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        if(observer.removeListener(listener) == 0)
        {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /**
     * ReleaseObserver operation.
     * @throws ToiInvalidArgumentException Invalid argument
     */
    protected void releaseObserver(String observerAddress) throws ToiInvalidArgumentException {

        BinIpcParameterStack parameterStack = new BinIpcParameterStack();
        parameterStack.push_String(observerAddress);
        try {
            invokeCall(parameterStack, ToiInterfaceName, "ReleaseObserver", 7);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

}
