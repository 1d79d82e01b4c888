/*
 * Acts as a client proxy for a remote storage service reached over binary IPC. Each call packs
 * arguments into a BinIpcParameterStack, invokes a numbered method of the "IToiStorageService"
 * interface through the inherited invokeCall, and reads the reply by popping values in a fixed
 * order. The asynchronous requests first fetch an operation manager and wrap the caller's listener
 * in a ToiAsynchronousOperation, then send that operation's id with the request. Event listeners
 * share one observer, which is created and registered when the first listener is added and
 * released when the last one is removed. Some methods map remote error codes 603, 604 and 607 to
 * typed exceptions; the others print the error and return an empty or null result.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton: the constructor is protected, so callers normally go through getInstance.
 */
public class ToiStorageService extends ToiServiceBase {

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static ToiStorageService instance = null;
    /**
     * Interface name passed with every invokeCall, alongside the method name and its numeric
     * index.
     */
    protected static final String ToiInterfaceName = "IToiStorageService";

    protected ToiStorageService() {
        // TOISTORAGESERVICE_NAME is a compile-time constant, so it already holds "StorageService"
        // here even though it is declared at the end of the class.
        super(TOISTORAGESERVICE_NAME);
    }
    /**
     * Synchronized so two threads making the first call cannot each create and return their own
     * instance.
     */
    public static synchronized ToiStorageService getInstance() {
        if(instance == null) {
            instance = new ToiStorageService();
        }
        return instance;
    }

    public final static int OP_ERROR_MOUNT_FAILURE = -3;
    public final static int OP_ERROR_UNMOUNT_FAILURE = -4;
    public final static int OP_ERROR_PARTITION_FAILURE = -5;
    public final static int OP_ERROR_FILE_SYSTEM_CHECK_FAILURE = -6;

    public final static String REASON_DEVICE_INIT = "DeviceInit";
    public final static String REASON_ERROR_FILE_SYSTEM_NOT_SUPPORTTED = "ErrorFileSystemNotSupported";
    public final static String REASON_ERROR_IO_FAILURE = "ErrorIoFailure";
    public final static String REASON_ERROR_OTHER = "ErrorOther";
    public final static String REASON_STANDARD_REQUEST = "StandardRequest";

    /**
     * Health values as integers on the wire; getDevices converts the popped int with toEnum.
     */
    public enum ToiHealth {
        HEALTH_OK(0),
        HEALTH_DETECT_FAILURE(1),
        HEALTH_DEVICE_FAILURE(2),
        HEALTH_IO_ERROR(3);

        public int getValue(){
            return mValue;
        }
        /**
         * Linear search over the constants; an int with no match, such as 4, throws a plain
         * Exception rather than returning null.
         */
        public static ToiHealth toEnum(int val) throws Exception {
            for(ToiHealth ryt : values()){
                if (ryt.mValue == val) {
                    return ryt;
                }
            }
            throw new Exception("Unsupported enum value:" + String.valueOf(val));
        }

        private int mValue;
        ToiHealth(int value){
            this.mValue = value;
        }
    }

    /**
     * File-system status values; the integer form is what getDevices pops from the reply.
     */
    public enum ToiFileSystemStatus {
        FILE_SYSTEM_STATUS_OK(0),
        FILE_SYSTEM_STATUS_ERRORS_CORRECTED(1),
        FILE_SYSTEM_STATUS_ERRORS_LEFT_UNCORRECTED(2),
        FILE_SYSTEM_STATUS_MAJOR_FAILURE(3);

        public int getValue(){
            return mValue;
        }
        public static ToiFileSystemStatus toEnum(int val) throws Exception {
            for(ToiFileSystemStatus ryt : values()){
                if (ryt.mValue == val) {
                    return ryt;
                }
            }
            throw new Exception("Unsupported enum value:" + String.valueOf(val));
        }

        private int mValue;
        ToiFileSystemStatus(int value){
            this.mValue = value;
        }
    }

    /**
     * Storage status of one device; getDevices fills it field by field, and Builder fills it from
     * JSON.
     */
    public static class ToiStorageStatus extends ToiStructureBase {
        public boolean isWritable;

        public ToiFileSystemStatus fileSystemStatus;

        public long freeCapacity;

        /**
         * Gson maps JSON keys to these public field names; by default it reads the enum field from
         * the constant name, not from its integer value.
         */
        protected static ToiStorageStatus Builder(String jsonString) {
            return new Gson().fromJson(jsonString, ToiStorageStatus.class);
        }
    }

    /**
     * Device states with wire values 0 to 5; toEnum throws for anything else.
     */
    public enum ToiDeviceState {
        DEVICE_STATE_CONNECTING(0),
        DEVICE_STATE_DVR_STORAGE(1),
        DEVICE_STATE_CONTENT_STORAGE(2),
        DEVICE_STATE_UNUSABLE(3),
        DEVICE_STATE_BUSY(4),
        DEVICE_STATE_SAFE_TO_REMOVE(5);

        public int getValue(){
            return mValue;
        }
        public static ToiDeviceState toEnum(int val) throws Exception {
            for(ToiDeviceState ryt : values()){
                if (ryt.mValue == val) {
                    return ryt;
                }
            }
            throw new Exception("Unsupported enum value:" + String.valueOf(val));
        }

        private int mValue;
        ToiDeviceState(int value){
            this.mValue = value;
        }
    }

    /**
     * Device description; the Optional fields start empty, so a device whose reply omits them
     * still has non-null Optionals.
     */
    public static class ToiDeviceInfo extends ToiStructureBase {
		
        public Optional<ToiHealth> health = Optional.empty();

        public String id;

        public String model;

        public String serialNumber;

        public Optional<ToiStorageStatus> status = Optional.empty();

        public long capacity;

        public ToiDeviceState state;

        public Optional<Integer> temperature = Optional.empty();

        public boolean isApproved;

         protected static ToiDeviceInfo Builder(String jsonString) {
            return new Gson().fromJson(jsonString, ToiDeviceInfo.class);
        }
    }

    /**
     * Observer shared by all event listeners; null while no listener is registered.
     */
    protected ToiStorageObserver observer = null;

    /**
     * Calls remote method 0. The reply is a count followed by that many ints; any failure is
     * printed and an empty list is returned.
     */
    public List<Integer> getStorageDeviceIds() {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

        BinIpcParameterStack returnData = null;
        try {
            returnData = this.invokeCall(parameters, ToiInterfaceName, "GetStorageDeviceIds", 0);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        List<Integer> array = new ArrayList<>();
        JSONObject json = new JSONObject();

        if(returnData != null) {
            try {
                List<Integer> identifiers = new ArrayList<>();
                // The count comes first; a reply of 2, 7, 9 yields the list [7, 9].
                int identifiersSize = returnData.pop_int();
                for (int i = 0; i < identifiersSize; i++) {
                    identifiers.add(returnData.pop_int());
                }
                Gson gson = new Gson();
                JsonArray ja = gson.toJsonTree(identifiers).getAsJsonArray();
                json.put("identifiers", new JSONArray(ja.toString()));
                // Set only after every id has been read, so a failure partway through still
                // returns the empty list.
                array = identifiers;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;

    }

    /**
     * Calls remote method 1 with the id. Error 603 becomes ToiInvalidArgumentException; any other
     * remote error leaves returnData null, and the method returns null.
     */
    public ToiStorageDevice getStorageDevice(int attachmentId) throws ToiInvalidArgumentException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

        parameters.push_int(attachmentId);

        BinIpcParameterStack returnData = null;
        try {
            returnData = this.invokeCall(parameters, ToiInterfaceName, "GetStorageDevice", 1);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

        ToiStorageDevice array = null;
        JSONObject json = new JSONObject();

        if(returnData != null) {
            try {
                // The reply is a single string address, used to build the device proxy.
                String address = returnData.pop_String();
                json.put("address", address);
                array = new ToiStorageDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;

    }

    /**
     * Calls remote method 2. On any remote or decoding failure it returns null, which the
     * asynchronous request methods then pass on to ToiAsynchronousOperation.
     */
    protected ToiOperationManager getOperationManager() {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

        BinIpcParameterStack returnData = null;
        try {
            returnData = this.invokeCall(parameters, ToiInterfaceName, "GetOperationManager", 2);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        ToiOperationManager array = null;
        JSONObject json = new JSONObject();

        if(returnData != null) {
            try {
                String manager = returnData.pop_String();
                json.put("address", manager);
                array = new ToiOperationManager(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;

    }

    /**
     * Calls remote method 3 and decodes a count followed by one record per device.
     */
    public List<ToiDeviceInfo> getDevices() {

        BinIpcParameterStack parameters = new BinIpcParameterStack();

        BinIpcParameterStack returnData = null;
        try {
            returnData = this.invokeCall(parameters, ToiInterfaceName, "GetDevices", 3);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        List<ToiDeviceInfo> array = new ArrayList<>();
        JSONObject json = new JSONObject();

        if(returnData != null) {
            try {
                List<ToiDeviceInfo> devices = new ArrayList<>();
                int devicesSize = returnData.pop_int();
                for (int i = 0; i < devicesSize; i++) {
                    ToiDeviceInfo deviceInfo = new ToiDeviceInfo();

                    // Each optional member is preceded by a boolean presence flag, in the order
                    // temperature, status, health; the fixed members follow. This pop order must
                    // match the remote encoding exactly, or every later value is read misaligned.
                    if (returnData.pop_boolean() == true) {
                        deviceInfo.temperature = Optional.of(returnData.pop_int());
                    }

                    if (returnData.pop_boolean() == true) {
                        ToiStorageStatus status = new ToiStorageStatus();

                        status.isWritable = returnData.pop_boolean();
                        // An unknown status int is caught here after it has been consumed, so
                        // decoding continues and fileSystemStatus stays null.
                        try {
                            status.fileSystemStatus = ToiFileSystemStatus.toEnum(returnData.pop_int());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Read even when the status conversion failed, keeping the stack aligned
                        // for the next field.
                        status.freeCapacity = returnData.pop_long();
                        deviceInfo.status = Optional.of(status);
                    }

                    if (returnData.pop_boolean() == true) {
                        ToiHealth health = null;
                        try {
                            health = ToiHealth.toEnum(returnData.pop_int());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // ofNullable turns an unrecognised health value into an empty Optional;
                        // Optional.of would throw on the null.
                        deviceInfo.health = Optional.ofNullable(health);
                    }

                    deviceInfo.capacity = returnData.pop_long();
                    deviceInfo.serialNumber = returnData.pop_String();
                    deviceInfo.model = returnData.pop_String();
                    deviceInfo.isApproved = returnData.pop_boolean();
                    // An unknown state leaves state null but still lets id be popped, so the next
                    // device record starts in the right place.
                    try {
                        deviceInfo.state = ToiDeviceState.toEnum(returnData.pop_int());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceInfo.id = returnData.pop_String();
                    devices.add(deviceInfo);
                }
                Gson gson = new Gson();
                JsonArray ja = gson.toJsonTree(devices).getAsJsonArray();
                json.put("devices", new JSONArray(ja.toString()));
                // Assigned only after all records are decoded, so an exception midway returns an
                // empty list instead of a partial one.
                array = devices;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;

    }

    /**
     * Fetches a fresh operation manager on each call, builds the operation around the callback,
     * and sends its id. The operation is returned so the caller can track it; remote errors
     * surface as the declared exceptions.
     */
    public IToiAsynchronousOperation prepareDvrStorage(IToiAsynchronousOperationListener callbackFunction, String deviceId) throws ToiInvalidArgumentException, ToiOperationNotSupportedException, ToiInvalidPreconditionException {

        ToiOperationManager manager = this.getOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(manager, callbackFunction);
        this.prepareDvrStorage(operation.getId(), deviceId);
        return operation;

    }
    
    /**
     * Calls remote method 4. Codes 603, 607 and 604 map to the three declared exceptions; any
     * other code is wrapped in the unchecked UndeclaredThrowableException, so it still propagates
     * without widening the throws clause.
     */
    protected void prepareDvrStorage(int operationId, String deviceId) throws ToiInvalidArgumentException, ToiOperationNotSupportedException, ToiInvalidPreconditionException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

        parameters.push_int(operationId);
        parameters.push_String(deviceId);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "PrepareDvrStorage", 4);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    /**
     * Same pattern as prepareDvrStorage: a new operation is created first, and its id is sent with
     * the repair request.
     */
    public IToiAsynchronousOperation repair(IToiAsynchronousOperationListener callbackFunction, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiOperationManager manager = this.getOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(manager, callbackFunction);
        this.repair(operation.getId(), deviceId);
        return operation;

    }
    
    /**
     * Calls remote method 5. Only 603 and 604 are mapped; other codes are rethrown unchecked.
     */
    protected void repair(int operationId, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

        parameters.push_int(operationId);
        parameters.push_String(deviceId);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "Repair", 5);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    /**
     * Creates the operation, then requests removal preparation for the device under that
     * operation's id.
     */
    public IToiAsynchronousOperation prepareForRemoval(IToiAsynchronousOperationListener callbackFunction, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiOperationManager manager = this.getOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(manager, callbackFunction);
        this.prepareForRemoval(operation.getId(), deviceId);
        return operation;

    }
    
    /**
     * Calls remote method 6, with the same error mapping as repair.
     */
    protected void prepareForRemoval(int operationId, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

         parameters.push_int(operationId);
         parameters.push_String(deviceId);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "PrepareForRemoval", 6);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    /**
     * Creates the operation, then sends the reconnect request carrying its id.
     */
    public IToiAsynchronousOperation reconnect(IToiAsynchronousOperationListener callbackFunction, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        ToiOperationManager manager = this.getOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(manager, callbackFunction);
        this.reconnect(operation.getId(), deviceId);
        return operation;

    }
    
    /**
     * Calls remote method 7; 603 and 604 are mapped, and other codes are rethrown unchecked.
     */
    protected void reconnect(int operationId, String deviceId) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {

        BinIpcParameterStack parameters = new BinIpcParameterStack();

        parameters.push_int(operationId);
        parameters.push_String(deviceId);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "Reconnect", 7);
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
     * The first listener creates the observer and starts it before registering, so the address
     * handed to the service is one the observer is already listening on. Later listeners only join
     * the existing observer. The application id sent is always 1.
     */
    public void addEventListener(IToiStorageListener listener) throws ToiInvalidArgumentException {

        if(this.observer == null) {
            this.observer = new ToiStorageObserver();
            this.observer.startListener();
            this.registerObserver(1, this.observer.getAddress());
        }
        this.observer.addListener(listener);

    }
    
    /**
     * Calls remote method 8 with the application id and the observer address; 603 is mapped, and
     * other codes are rethrown unchecked.
     */
    protected void registerObserver(int applicationId, String observerAddress) throws ToiInvalidArgumentException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

         parameters.push_int(applicationId);
         parameters.push_String(observerAddress);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "RegisterObserver", 8);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    /**
     * Throws if nothing was ever added or the listener is null. removeListener returns the number
     * of listeners left; at zero the observer is released remotely, stopped and cleared, so the
     * next addEventListener registers a new one.
     */
    public void removeEventListener(IToiStorageListener listener) throws ToiInvalidArgumentException {

        if(this.observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        int listenerCount = this.observer.removeListener(listener);
        if(listenerCount == 0) {
            // The service is told to drop the address before the local listener stops.
            this.releaseObserver(this.observer.getAddress());
            this.observer.stopListener();
            this.observer = null;
        }

    }
    
    /**
     * Calls remote method 9. Error 603 is mapped; any other remote error is printed nowhere and
     * ignored, so removal still goes on to stop the observer.
     */
    protected void releaseObserver(String observerAddress) throws ToiInvalidArgumentException {

         BinIpcParameterStack parameters = new BinIpcParameterStack();

         parameters.push_String(observerAddress);

        try {
            this.invokeCall(parameters, ToiInterfaceName, "ReleaseObserver", 9);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

    }


    /**
     * Service name given to the base class constructor.
     */
    protected static final String TOISTORAGESERVICE_NAME = "StorageService";

}
