/*
 * Client-side proxy for a remote storage device. Each method pushes its arguments onto a
 * BinIpcParameterStack, sends them through the inherited invokeCall under IToiStorageDevice with a
 * method name, and for queries pops the reply fields back into plain result objects. Remote error
 * codes 603, 604, 605 and 607 become invalid-argument, invalid-precondition, no-data and
 * not-supported exceptions. Mount, unmount, performance check and reformat first create an
 * asynchronous operation from the ToiStorageService operation manager and send its id as the first
 * argument, so the caller's listener is tied to that call's completion.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance wraps one remote object, identified by the address given to ToiInstanceBase, and
 * every remote call here goes through the inherited invokeCall.
 */
public class ToiStorageDevice extends ToiInstanceBase {

    /**
     * Sent as the interface name on every invokeCall made by this class, together with the method
     * name string.
     */
    protected static final String ToiInterfaceName = "IToiStorageDevice";

    public static final int PROPERTY_WRITE_BITRATE                               = 1;
    public static final int PROPERTY_READ_BITRATE                                = 2;

    /**
     * Completion status that readResult in runPerformanceCheck treats as "property results are
     * ready"; with any other status it returns an empty list without a further remote call.
     */
    protected static final int OP_RESULT_PROPERTY                                = 1;

    /**
     * Converts the integer health code popped in getStorageInfo to a constant, and getValue gives
     * the code back.
     */
    public enum ToiHealth {
        HEALTH_UNKNOWN(0),
        HEALTH_OK(1),
        HEALTH_DETECT_FAILURE(2),
        HEALTH_DEVICE_FAILURE(3),
        HEALTH_IO_ERROR(4);

        private int mValue;
        private ToiHealth(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Searches every constant in turn; a code with no match, e.g. 5, throws a plain Exception,
         * which getStorageInfo catches so health stays null while decoding goes on.
         */
        public static ToiHealth toEnum(int value) throws Exception {
            for (ToiHealth v : values()) {
                if (v.mValue == value) {
                    return v;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };


    public  static class ToiStorageInfo extends ToiStructureBase {
        /**
         * Gson matches JSON keys to field names, and by default reads the health enum by constant
         * name such as "HEALTH_OK", not by the numeric code used over IPC.
         */
        protected static ToiStorageInfo Builder(String str) {
            return (new Gson()).fromJson(str,ToiStorageInfo.class);
        }

        /**
         * The storage device model.
         */
        public String model;

        /**
         * The storage device health.
         */
        public ToiHealth health;

        /**
         * The storage device approval state.
         */
        public boolean isApproved;

        /**
         * The storage temperature.
         * */
        public int temperature;

        /**
         * The storage device space available on the filesystem.
         */
        public long freeCapacity;

        /**
         * The storage device space on the filesystem.
         */
        public long capacity;

        /**
         * The storage device partitions list.
         */
        public List<Integer> partitions = new ArrayList<>();

        /**
         * True if the storage device is overheated.
         */
        public boolean isOverheated;

        /**
         * The storage device connection state.
         */
        public boolean isConnected;

        /**
         * The internal disk indication.
         * If true then storage device is internal.
         * */
        public boolean isInternal;

        /**
         * The storage device serial number.
         * */
        public String serialNumber;

        /**
         * The storage device id.
         * */
        public int id;
    };



    /**
     * Filesystem status code read in getPartitionInfo; toEnum throws for any code outside 0 to 3,
     * which leaves fsStatus null.
     */
    public enum ToiFileSystemStatus {
        FS_STATUS_OK(0),
        FS_STATUS_ERRORS_CORRECTED(1),
        FS_STATUS_ERRORS_LEFT_UNCORRECTED(2),
        FS_STATUS_MAJOR_FAILURE(3);

        private int mValue;
        private ToiFileSystemStatus(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiFileSystemStatus toEnum(int value) throws Exception {
            for (ToiFileSystemStatus v : values()) {
                if (v.mValue == value) {
                    return v;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * The values are distinct powers of two so they can be OR-ed into the int masks of
     * ToiPartitionInfo and setEnabledFeatures; DVR plus TIMESHIFT gives 1 | 2 = 3.
     */
    public enum ToiPartitionFeature {
        PARTITION_FEATURE_DVR(1),
        PARTITION_FEATURE_TIMESHIFT(2),
        PARTITION_FEATURE_ACCESS_USER_CONTENT(4);

        private int mValue;
        private ToiPartitionFeature(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Matches a single flag only: a combined mask such as 3 or 5 matches no constant and
         * throws, so to test a mask, AND it with getValue() instead.
         */
        public static ToiPartitionFeature toEnum(int value) throws Exception {
            for (ToiPartitionFeature v : values()) {
                if (v.mValue == value) {
                    return v;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }

    };

    /**
     * Per-partition details decoded by getPartitionInfo; id holds the partition id that the
     * partition-taking calls of this class accept.
     */
    public static class ToiPartitionInfo extends ToiStructureBase {

        /**
         * As with ToiStorageInfo.Builder, fsStatus is read from JSON by constant name rather than
         * by its numeric code.
         */
        protected static ToiPartitionInfo Builder(String str) {
            return (new Gson()).fromJson(str,ToiPartitionInfo.class);
        }

        /**
         * The mask of Partition features which are currently enabled.
         */
        public int enabledFeatureMask;

        /**
         * The mask of Partition features which can be used with this partition.
         */
        public int featureCapabilityMask;

        /**
         * The partition access is read/write or read only.
         */
        public boolean isReadWrite;

        /**
         * The partition filesystem status.
         */
        public ToiFileSystemStatus fsStatus;

        /**
         * The partition space available on the filesystem.
         */
        public long freeCapacity;

        /**
         * The partition space on the filesystem.
         */
        public long capacity;

        /**
         * The partition mount point path.
         */
        public String mountPoint;

        /**
         * The partition mount status.
         */
        public boolean isMounted;

        /**
         * The partition unique identification string.
         */
        public String uniqueId;


        /**
         * The partition id. I.e. the parameter used to obtain the partition from the storage.
         */
        public int id;
    }





    /**
     * An id/value pair, used both for performance-check parameters and for the results read back;
     * value is always carried as a string.
     */
    protected static class ToiProperty extends ToiStructureBase {

        protected static ToiProperty Builder(String str) {
            return (new Gson()).fromJson(str,ToiProperty.class);
        }

        /**
         * Explicit no-arg constructor, used by getPropertyResult to create each entry before its
         * fields are popped into it.
         */
        public ToiProperty() {

        }

        public int id;

        public String value;
    }

    /**
     * Protected, so only this package or subclasses can construct instances; addr goes straight to
     * ToiInstanceBase.
     */
    protected ToiStorageDevice(String addr) {
        super(addr);
     }



    /**
     * Returns null instead of throwing when the remote call fails: the ToiException is printed,
     * resultStack stays null and the decode block is skipped.
     */
    public ToiStorageInfo getStorageInfo() {
        BinIpcParameterStack resultStack = null;
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "GetStorageInfo", 0);
        } catch (ToiException ne) {ne.printStackTrace();}
        try {
            ToiStorageInfo rpObj=null;
            JSONObject rgJson = new JSONObject();
            // Fields are popped in the fixed order the reply carries them; reordering or dropping
            // a pop shifts every later field onto the wrong value.
            if(resultStack != null ) {
                rpObj = new ToiStorageInfo();
                rpObj.model = resultStack.pop_String();
                // The health code is popped before toEnum runs, so an unknown code still uses up
                // its slot and only health is left null.
                try {
                    rpObj.health = ToiHealth.toEnum(resultStack.pop_int());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rpObj.isApproved = resultStack.pop_boolean();
                rpObj.temperature = resultStack.pop_int();
                rpObj.freeCapacity = resultStack.pop_long();
                rpObj.capacity = resultStack.pop_long();
                List<Integer>  ldk = new ArrayList<>();
                // The partition list arrives as a count followed by that many ints; a count of 0
                // leaves partitions as the empty list from its initializer.
                int len = resultStack.pop_int();
                for(int i = 0; i < len; ++i) {
                    int ele;
                    ele = resultStack.pop_int();
                    rpObj.partitions.add(ele);
                }
                rpObj.isOverheated = resultStack.pop_boolean();
                rpObj.isConnected = resultStack.pop_boolean();
                rpObj.isInternal = resultStack.pop_boolean();
                rpObj.serialNumber = resultStack.pop_String();
                rpObj.id = resultStack.pop_int();
                return rpObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Only codes 603 and 604 become checked exceptions here; any other ToiException is dropped,
     * which leaves resultStack null so the method returns null.
     */
    public ToiPartitionInfo getPartitionInfo(int partitionId)
        throws ToiInvalidArgumentException, ToiInvalidPreconditionException
    {
        BinIpcParameterStack resultStack = null;
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(partitionId);
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName,"GetPartitionInfo", 1);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
        }
        try {
            ToiPartitionInfo rpObj=null;
            JSONObject rgJson = new JSONObject();
            if(resultStack != null ) {
                rpObj = new ToiPartitionInfo();
                // Same positional contract as getStorageInfo: ten fields in this order, and an
                // unknown fsStatus code still uses up its slot so later pops stay aligned.
                rpObj.enabledFeatureMask = resultStack.pop_int();
                rpObj.featureCapabilityMask = resultStack.pop_int();
                rpObj.isReadWrite = resultStack.pop_boolean();
                try {
                    rpObj.fsStatus = ToiFileSystemStatus.toEnum(resultStack.pop_int());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rpObj.freeCapacity = resultStack.pop_long();
                rpObj.capacity = resultStack.pop_long();
                rpObj.mountPoint = resultStack.pop_String();
                rpObj.isMounted = resultStack.pop_boolean();
                rpObj.uniqueId = resultStack.pop_String();
                rpObj.id = resultStack.pop_int();
                return rpObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The operation is created before the remote call so that its id can be sent; if the call
     * throws, the exception propagates and the operation is never handed to the caller.
     */
    public IToiAsynchronousOperation mountPartition(IToiAsynchronousOperationListener cb, int partitionId, String mountPoint)
        throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        ToiOperationManager mgr = ToiStorageService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(mgr, cb);
        mountPartition(op.getId(),partitionId,mountPoint);
        return op;
    }

    /**
     * @param operationId IN ToiAsynchronousOperation id to be passed through.
     * @param partitionId IN The partition id.
     * @param mountPoint IN The mount point path.
     * */
    protected void mountPartition(int operationId, int partitionId, String mountPoint)
        throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Pushed in parameter order with the operation id first, the same leading argument used by
        // every asynchronous call in this class.
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        paramStack.push_int(partitionId);
        paramStack.push_String(mountPoint);
        try {
            invokeCall(paramStack, ToiInterfaceName, "MountPartition", 2);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Same flow as mountPartition: create the operation, send its id with the partition id, and
     * return the operation whose listener hears of completion.
     */
    public IToiAsynchronousOperation unmountPartition(IToiAsynchronousOperationListener cb, int partitionId)
        throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        ToiOperationManager mgr = ToiStorageService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(mgr, cb);
        unmountPartition(op.getId(),partitionId);
        return op;
    }

    /**
     * @param operationId IN ToiAsynchronousOperation id to be passed through.
     * @param partitionId IN The partition id.
     * */
    protected void  unmountPartition(int operationId, int partitionId)
        throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        paramStack.push_int(partitionId);
        try {
            invokeCall(paramStack, ToiInterfaceName, "UnmountPartition", 3);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


        /**
         * The returned operation carries a typed result: when it completes, readResult fetches the
         * property list for its own id through getPropertyResult.
         */
        public IToiAsynchronousResultOperation<List<ToiProperty>> runPerformanceCheck(
                IToiAsynchronousResultOperationListener<List<ToiProperty>> cb,
                int partitionId, List<ToiProperty> properties)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException,
                ToiOperationNotSupportedException {
        ToiOperationManager mgr = ToiStorageService.getInstance().getOperationManager();
        ToiAsynchronousResultOperation<List<ToiProperty>> op = new ToiAsynchronousResultOperation<List<ToiProperty>>(mgr, cb) {
            // readResult receives the completion status; only OP_RESULT_PROPERTY (1) leads to a
            // second remote call, and every other status gives an empty list, never null.
            @Override
            protected List<ToiProperty> readResult(int dwStatus) {
                List<ToiProperty> rpObj = new ArrayList<>();
                if (dwStatus != OP_RESULT_PROPERTY)
                        return rpObj;
                    try {
                // Uses this operation's own id, the same id sent with RunPerformanceCheck, so the
                // results fetched belong to this run.
                rpObj  = getPropertyResult(this.getId());
            } catch (ToiException e) {
                e.printStackTrace();
            }
            return rpObj;
            }
        };
        // Runs only after op exists so its id can be sent; the remote call is made here, before
        // the caller receives op.
        runPerformanceCheck(op.getId(), partitionId, properties);
        return op;
    }

    /**
     * @param operationId IN ToiAsynchronousOperation id to be passed through.
     * @param partitionId IN The partition id.
     * @param properties IN List of details about the engaged performance test and its extra parameters.
     * */
    protected void runPerformanceCheck(
            int operationId,
            int partitionId,
            List<ToiProperty> properties)
            throws ToiInvalidArgumentException,
            ToiInvalidPreconditionException,
            ToiOperationNotSupportedException  {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        paramStack.push_int(partitionId);
        // Each property goes out as its id then its value, and the count is pushed after all
        // entries; e.g. two properties produce id1, v1, id2, v2, 2, while an empty list sends just
        // 0. A null list throws NullPointerException here.
        for (int i=0 ; i<properties.size() ; ++i) {
            ToiProperty _val = properties.get(i);
            paramStack.push_int(_val.id);
            paramStack.push_String(_val.value);
        }
        paramStack.push_int(properties.size());
        try {
            invokeCall(paramStack, ToiInterfaceName, "RunPerformanceCheck", 4);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            } else if(e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @param operationId IN ToiAsynchronousOperation id to be passed through.
     * @return List<ToiStorageDevice.ToiProperty> List with performance test results.
     * */
    protected List<ToiProperty> getPropertyResult(int operationId)
        throws ToiInvalidArgumentException, ToiNoDataException
    {
        // Only codes 603 and 605 are turned into exceptions; any other ToiException is dropped,
        // leaving resultStack null, so the method returns an empty list.
        BinIpcParameterStack resultStack = null;
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "GetPropertyResult", 5);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if(e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }
        List<ToiProperty> rpObj=new ArrayList<>();
        JSONObject rgJson = new JSONObject();
        if( resultStack != null ) {
            try {
                List<ToiProperty> _vec_ = new ArrayList<>();
                // The reply starts with the entry count, then each entry as value before id, the
                // reverse of the id-then-value order runPerformanceCheck pushes; a count of 2
                // reads two string/int pairs.
                int len = resultStack.pop_int();
                for(int i = 0; i < len; ++i) {
                    ToiProperty ele = new ToiProperty();
                    ele.value = resultStack.pop_String();
                    ele.id = resultStack.pop_int();
                    _vec_.add(ele);
                }

                Gson gson = new Gson();
                JsonElement e = gson.toJsonTree(_vec_);
                rgJson.put("results", new JSONArray(e.getAsJsonArray().toString()));
                // rpObj is replaced only after every entry has been decoded; a failure partway
                // through is printed and the empty list is returned, never a partial one.
                rpObj = _vec_;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rpObj;
    }


    /**
     * @param partitionId IN The partition id.
     * @param featureMask IN Bitwise OR-ed mask of ToiPartitionFeature values enabled for current partition.
     * */
    protected void setEnabledFeatures(int partitionId, int featureMask)
            throws ToiInvalidArgumentException,
                ToiInvalidPreconditionException,
                ToiOperationNotSupportedException
    {
        // featureMask is an OR of ToiPartitionFeature values, e.g. DVR | ACCESS_USER_CONTENT = 1 |
        // 4 = 5; it is sent as given, with no local check against the partition's
        // featureCapabilityMask.
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(partitionId);
        paramStack.push_int(featureMask);
        try {
            invokeCall(paramStack, ToiInterfaceName, "SetEnabledFeatures", 6);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            } else if(e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


    /**
     * @param cb IN IToiAsynchronousOperationListener to receive operation completion.
     * @return IToiAsynchronousOperation interface to the corresponding asynchronous operation.
     * */
    public IToiAsynchronousOperation reformat(IToiAsynchronousOperationListener cb)
            throws ToiInvalidArgumentException,
            ToiInvalidPreconditionException,
            ToiOperationNotSupportedException
    {
        // Unlike mount and unmount, reformat takes no partition id; only the operation id is sent.
        ToiOperationManager mgr = ToiStorageService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(mgr, cb);
        reformat(op.getId());
        return op;
    }

    /**
     * @param operationId IN ToiAsynchronousOperation id to be passed through.
     * */
    protected void reformat(int operationId)
            throws ToiInvalidArgumentException,
            ToiInvalidPreconditionException,
            ToiOperationNotSupportedException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        try {
            invokeCall(paramStack, ToiInterfaceName, "Reformat", 7);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else  if(e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            } else if(e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


    /**
     * Schedules a reformat for the existing partition/s during next boot sequence.
     * @param partitionId IN The partition id.
     * */
    public void scheduleReformatOnNextReboot(int partitionId)
            throws ToiOperationNotSupportedException, ToiInvalidArgumentException {
        // Synchronous, unlike reformat: no asynchronous operation is created and no listener is
        // involved, and only the partition id is sent.
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(partitionId);
        try {
            invokeCall(paramStack, ToiInterfaceName, "ScheduleReformatOnNextReboot", 8);
        } catch (ToiException e) {
            // Only 607 and 603 are mapped here; any other code, 604 included, is wrapped in
            // UndeclaredThrowableException.
            if(e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }  else if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Schedules a filesystem repair for the existing partition/s during next boot sequence.
     * @param partitionId IN The partition id.
     * */
    public void scheduleFileSystemRepairOnNextReboot(int partitionId)
            throws ToiOperationNotSupportedException, ToiInvalidArgumentException {
        // Same shape as scheduleReformatOnNextReboot, differing only in the method name sent and
        // the number passed to invokeCall.
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(partitionId);
        try {
            invokeCall(paramStack, ToiInterfaceName, "ScheduleFileSystemRepairOnNextReboot", 9);
        } catch (ToiException e) {
            if(e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }  else if(e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }




}
