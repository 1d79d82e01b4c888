package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @brief A class for media producer task of toi.
 */
class ToiMediaProducer extends ToiInstanceBase {

    protected static final String ToiInterfaceName = "IToiMediaProducer";

    /**
     * @brief Task Type
     */
    public enum ToiTaskType {

        /** Remote DLNA Task */
        TASK_TYPE_DLNA_REMOTE(0),
        /** Remote HLS Task */
        TASK_TYPE_HLS_REMOTE(1),
        /** Local HLS Task */
        TASK_TYPE_HLS_LOCAL(2),
        /** Remote KreaTV Task */
        TASK_TYPE_KREATV_REMOTE(3);

        private int mValue;

        public int getValue() {
            return mValue;
        }

        ToiTaskType(int v) {
            mValue = v;
        }

        public static ToiTaskType toEnum(int v) throws Exception {
            for (ToiTaskType state : ToiTaskType.values()) {
                if (state.getValue() == v)
                    return state;
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * @brief State
     */
    public enum ToiState {
        /** Idle */
        STATE_IDLE(0),
        /** Connecting */
        STATE_CONNECTING(1),
        /** Paused */
        STATE_PAUSED(2),
        /** Producing */
        STATE_PRODUCING(3),
        /** Fastforwarding */
        STATE_FASTFORWARDING(4),
        /** Rewinding */
        STATE_REWINDING(5),
        /** Failed */
        STATE_FAILED(6);

        private int mValue;

        public int getValue() {
            return mValue;
        }

        ToiState(int v) {
            mValue = v;
        }

        public static ToiState toEnum(int v) throws Exception {
            for (ToiState state : ToiState.values()) {
                if (state.getValue() == v)
                    return state;
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * @brief Structure of task property
     */
    public static class ToiTaskProperty extends ToiStructureBase {

        protected static ToiTaskProperty Builder(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, ToiTaskProperty.class);
        }

        /** Property ID */
        public String id;
        /** Property Value */
        public String value;
    }

    /**
     * @brief Structure of task information
     */
    public static class ToiTaskInfo extends ToiStructureBase {


        protected static ToiTaskInfo Builder(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, ToiTaskInfo.class);
        }

        /** Task id. */
        public int id;
        /** Task type. */
        public ToiTaskType type;
        /** Task properties. */
        public List<ToiTaskProperty> taskProperties = new ArrayList<>();
        /** System properties. */
        public List<ToiTaskProperty> systemProperties = new ArrayList<>();
    }

    /**
     * @brief Property key for client id
     */
    public final static String PROPERTY_SYSTEM_CLIENT_ID = "system.client.id";
    /**
     * @brief Asset ID to be produced in the media producer task
     */
    public final static String PROPERTY_SYSTEM_SOURCE_ASSET_ID = "system.source.assetid";
    /**
     * @brief Streaming URL to be produced by the media producer task of the DLNA routing set type
     */
    public final static String PROPERTY_SYSTEM_DLNA_STREAMING_URI = "system.dlna.streaming.uri";
    /**
     * @brief Playlist URL to be produced by the media producer task of the HLS routing set type
     */
    public final static String PROPERTY_SYSTEM_HLS_PLAYLIST_URI = "system.hls.playlist.uri";
    /**
     * @brief Property key for client mac address
     */
    public final static String PROPERTY_TASK_CLIENT_MAC_ADDRESS = "task.client.macaddress";
    /**
     * @brief Property key for client IP address
     */
    public final static String PROPERTY_SYSTEM_CLIENT_IP_ADDRESS = "system.client.ipaddress";
    /**
     * @brief Local asset ID of the media producer task
     */
    public final static String PROPERTY_TASK_LOCAL_ASSET_ID = "task.local.assetid";
    /**
     * @brief Boolean to enable/disable DVS on the transcoding (true: enable, false: disable)
     */
    public final static String PROPERTY_TASK_TRANSCODING_DVS_ENABLED = "task.transcoding.dvsenabled";
    /**
     * @brief Preferred media profile of the transcoding
     */
    public final static String PROPERTY_TASK_TRANSCODING_MEDIA_PROFILE = "task.transcoding.media.profile";
    /**
     * @brief Preferred audio language
     */
    public final static String PROPERTY_TASK_TRANSCODING_AUDIO_LANGUAGE = "task.transcoding.audiolanguage";
    /**
     * @brief Preferred subtitle language
     */
    public final static String PROPERTY_TASK_TRANSCODING_SUBTITLE_LANGUAGE = "task.transcoding.subtitlelanguage";
    /**
     * @brief timeshift asset to be transcoded
     */
    public final static String PROPERTY_TASK_TIMESHIFT_ASSET = "task.timeshift.asset";
    /**
     * @brief Property key for a remote WAN client
     */
    public final static String PROPERTY_TASK_REMOTE_WAN_CLIENT = "task.remote.wan.client";

    public static final int INVALID_TASK_ID = -1;

    protected ToiMediaProducerObserver observer = null;

    /**
     * Constructor
     *
     * @param id address of the toi object.
     */
    protected ToiMediaProducer(String id) {
        super(id);
    }

    /**
     * @brief Assigns a new task to the media producer instance
     * @param type Task's type
     * @param properties List of properties to be assigned
     */
    public void assignTask(ToiTaskType type, List<ToiTaskProperty> properties) throws ToiSessionViolationException, ToiOperationNotSupportedException, ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_int(type.getValue());
        for (int i=0; i<properties.size(); i++) {
            ToiTaskProperty property = properties.get(i);
            object.push_String(property.id);
            object.push_String(property.value);
        }
        object.push_int(properties.size());
        try {
            invokeCall(object, ToiInterfaceName, "AssignTask", 0);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            } else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            } else if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Updates the properties of the existing task of the media producer instance.
     * @param properties List of properties to be updated
     */
    public void updateTaskProperties(List<ToiTaskProperty> properties) throws ToiSessionViolationException, ToiOperationNotSupportedException, ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        for (int i=0; i<properties.size(); i++) {
            ToiTaskProperty property = properties.get(i);
            object.push_String(property.id);
            object.push_String(property.value);
        }
        object.push_int(properties.size());
        try {
            invokeCall(object, ToiInterfaceName, "UpdateTaskProperties", 1);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            } else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            } else if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Prepares the target media resource for production.
     * @param url URL of the target resource
     */
    public void open(String url) throws ToiSessionViolationException, ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(url);
        try {
            invokeCall(object, ToiInterfaceName, "Open", 2);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            } else if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            } else if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Terminates the current task
     */
    public void close() throws ToiSessionViolationException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        try {
            invokeCall(object, ToiInterfaceName, "Close", 3);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Executes the media producer instance to start producing the target media resource.
     */
    public void produce() throws ToiSessionViolationException, ToiOperationNotSupportedException, ToiInvalidPreconditionException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        try {
            invokeCall(object, ToiInterfaceName, "Produce", 4);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            } else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            } else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Gets information on the task of the media producer instance
     * @return Task information of the media producer
     */
    public ToiTaskInfo getTaskInfo() throws ToiInvalidPreconditionException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "GetTaskInfo", 5);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
        }

        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            ToiTaskInfo ret = null;
            try {
                ret = new ToiTaskInfo();
                List<ToiTaskProperty> list = new ArrayList<>();

                int nSystemProperties = retObj.pop_int();

                for (int i=0; i<nSystemProperties; i++) {
                    ToiTaskProperty property = new ToiTaskProperty();
                    property.value = retObj.pop_String();
                    property.id = retObj.pop_String();
                    ret.systemProperties.add(property);
                }

                List<JSONObject> jsonList = new ArrayList<>();
                int nTaskProperties = retObj.pop_int();
                for (int i=0; i<nTaskProperties; i++) {
                    ToiTaskProperty property = new ToiTaskProperty();
                    property.value = retObj.pop_String();
                    property.id = retObj.pop_String();
                    ret.taskProperties.add(property);
                }

                try {
                    int taskType = retObj.pop_int();
                    ret.type = ToiTaskType.toEnum(taskType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int id = retObj.pop_int();
                ret.id = id;
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }

            return ret;
        }
        return null;
    }

    /**
     * @brief Checks this media producer instance supports the given property or not.
     * @param taskType A type of task to check
     * @param property A property to check
     * @return If the property is supported, returns true. Otherwise, returns false.
     */
    public boolean isPropertySupported(ToiTaskType taskType, ToiTaskProperty property) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_int(taskType.getValue());
        object.push_String(property.id);
        object.push_String(property.value);

        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "IsPropertySupported", 6);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

        boolean ret = false;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = retObj.pop_boolean();
                jsonResult.put("isSupported", ret);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * @brief Checks this media producer instance supports the given task type
     * @param taskType A type of task to check
     * @return If the task type is supported, returns true. Otherwise, returns false.
     */
    public boolean isTypeSupported(ToiTaskType taskType) {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_int(taskType.getValue());
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "IsTypeSupported", 7);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        boolean ret = false;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = retObj.pop_boolean();
                jsonResult.put("isSupported", ret);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * @brief Gets current state
     * @return Current MediaProducer instance's state
     */
    public ToiState getState() {
        BinIpcParameterStack object = new BinIpcParameterStack();
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "GetState", 8);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        ToiState ret = null;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = ToiState.toEnum(retObj.pop_int());
                jsonResult.put("state", ret.getValue());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * @brief Gets media Producer instance's session ID
     */
    public int getSessionId() throws ToiSessionViolationException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "GetSessionId", 9);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
        }

        int ret = 0;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = retObj.pop_int();
                jsonResult.put("id", ret);
            } catch (Exception e) {
                e.printStackTrace();
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * @brief Gets media Producer instance's URL
     */
    public String getUrl() throws ToiSessionViolationException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "GetUrl", 10);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
        }

        String ret = null;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = retObj.pop_String();
                jsonResult.put("url", ret);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * @brief Sets custom parameters to this media producer instance.
     * @param parameter Custom parameter to set
     * @param value Value of custom parameter to set
     */
    public void setParameter(String parameter, String value) throws ToiInvalidArgumentException, ToiPermissionDeniedException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(parameter);
        object.push_String(value);
        try {
            invokeCall(object, ToiInterfaceName, "SetParameter", 11);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Unset custom parameters from this media producer instance.
     * @param parameter Custom parameter to unset
     */
    public void unsetParameter(String parameter) throws ToiInvalidArgumentException, ToiPermissionDeniedException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(parameter);
        try {
            invokeCall(object, ToiInterfaceName, "UnsetParameter", 12);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Gets value of custom parameter
     * @param parameter Custom parameter to get
     */
    public String getParameter(String parameter) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(parameter);
        BinIpcParameterStack retObj = null;
        try {
            retObj = invokeCall(object, ToiInterfaceName, "GetParameter", 13);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

        String ret = null;
        JSONObject jsonResult = new JSONObject();
        if (retObj != null) {
            try {
                ret = retObj.pop_String();
                jsonResult.put("value", ret);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * @brief Subscribes change event of value of a custom parameter
     * @param parameter Custom parameter to subscribe for its change
     */
    public void subscribeParameter(IToiMediaProducerListener listener, String parameter) throws ToiInvalidArgumentException {
        addEventListener(listener);
        subscribeParameter(observer.getAddress(), parameter);
    }

    protected void subscribeParameter(String produceUrl, String parameter) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(produceUrl);
        object.push_String(parameter);
        try {
            invokeCall(object, ToiInterfaceName, "SubscribeParameter", 14);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * @brief Unsubscribes change event of value of a custom parameter from this media producer instance.
     * @param parameter Custom parameter to unsubscribe for its change
     */
    public void unsubscribeParameter(IToiMediaProducerListener listener, String parameter) throws ToiInvalidArgumentException {
        addEventListener(listener);
        unsubscribeParameter(observer.getAddress(), parameter);
    }

    protected void unsubscribeParameter(String produceUrl, String parameter) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(produceUrl);
        object.push_String(parameter);
        try {
            invokeCall(object, ToiInterfaceName, "UnsubscribeParameter", 15);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    public void releaseInstance() {
        BinIpcParameterStack object = new BinIpcParameterStack();
        try {
            invokeCall(object, ToiInterfaceName, "ReleaseInstance", 16);
        } catch (ToiException e) {
            e.printStackTrace();
        }
    }

    public void addEventListener(IToiMediaProducerListener listener) throws ToiInvalidArgumentException {
        if (observer == null) {
            observer = new ToiMediaProducerObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    protected void registerObserver(int applicationId, String observerUrl) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_int(applicationId);
        object.push_String(observerUrl);
        try {
            invokeCall(object, ToiInterfaceName, "RegisterObserver", 17);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    public void removeEventListener(IToiMediaProducerListener listener) throws ToiInvalidArgumentException {
        if (observer == null || listener == null)
            throw new ToiInvalidArgumentException("listener is not added.");

        int nRemain = observer.removeListener(listener);
        if (nRemain == 0) {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    protected void releaseObserver(String observerUrl) throws ToiInvalidArgumentException {
        BinIpcParameterStack object = new BinIpcParameterStack();
        object.push_String(observerUrl);
        try {
            invokeCall(object, ToiInterfaceName, "ReleaseObserver", 18);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }
}
