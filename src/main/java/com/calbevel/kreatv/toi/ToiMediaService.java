/*
 * Client-side proxy for a remote media service. Each remote-call method pushes its arguments onto
 * a BinIpcParameterStack, sends it through invokeCall under the IToiMediaService interface with a
 * per-call method name, and reads the reply stack. Factory calls turn a returned address string
 * into a player, recorder, consumer, producer or session proxy. Enumerate calls rebuild lists of
 * info records by popping fields in a fixed order. A single lazily created ToiMediaObserver is
 * shared by all event listeners: it is registered with the service when the first listener is
 * added and released when its listener count drops to zero.
 */
package com.calbevel.kreatv.toi;

import com.calbevel.kreatv.toi.ToiMediaProducer.ToiTaskInfo;
import com.calbevel.kreatv.toi.ToiMediaProducer.ToiTaskProperty;
import com.calbevel.kreatv.toi.ToiMediaProducer.ToiTaskType;
import com.calbevel.kreatv.toi.ToiMediaRecorderBase.ToiMediaRecorderState;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiMediaService extends ToiServiceBase {
    public static final String REASON_ERROR_DISK_FULL = "ErrorStorageFull";
    public static final String REASON_TIMESHIFT_BUFFER_DISCARDED = "TimeshiftBufferDiscarded";
    public static final String REASON_ERROR_DISK_OVERHEATED = "ErrorStorageOverheated";
    public static final String REASON_UNKNOWN = "Unknown";
    public static final String REASON_ERROR_NO_EXTERNAL_INPUT_SIGNAL = "ErrorNoExternalInputSignal";
    public static final String REASON_ERROR_HOST_UNREACHABLE = "ErrorHostUnreachable";
    public static final String REASON_COMMAND_PAUSE = "CommandPause";
    public static final String REASON_COMMAND_PLAYFROMPOSITION = "CommandPlayFromPosition";
    public static final String REASON_COMMAND_FASTFORWARD = "CommandFastForward";
    public static final String REASON_COMMAND_CLOSE = "CommandClose";
    public static final String REASON_POSITION_END = "PositionEnd";
    public static final String REASON_CANCELLATION_REQUESTED = "CancellationRequested";
    public static final String REASON_TIMESHIFT_BUFFER_FULL = "TimeshiftBufferFull";
    public static final String REASON_ERROR_STREAM_CLIENT = "ErrorStreamClient";
    public static final String REASON_ERROR_CONNECTION_FAILED = "ErrorConnectionFailed";
    public static final String REASON_ERROR_COMMAND_NOT_SUPPORTED = "ErrorCommandNotSupported";
    public static final String REASON_CANCELLATION_PRIORITY = "CancellationPriority";
    public static final String REASON_TIMESHIFT_BUFFER_REDIRECTED = "TimeshiftBufferRedirected";
    public static final String REASON_ERROR_UNEXISTING_RESOURCE = "ErrorUnexistingResource";
    public static final String REASON_ERROR_POSITION_INVALID = "ErrorPositionInvalid";
    public static final String REASON_COMMAND_PLAY = "CommandPlay";
    public static final String REASON_ERROR_PERMISSION_DENIED = "ErrorPermissionDenied";
    public static final String REASON_TIMESHIFT_BUFFER_OPEN = "TimeshiftBufferOpen";
    public static final String REASON_POSITION_START = "PositionStart";
    public static final String REASON_COMMAND_CONSUME = "CommandConsume";
    public static final String REASON_ERROR_DECRYPTION = "ErrorDecryption";
    public static final String REASON_COMMAND_RECORD = "CommandRecord";
    public static final String REASON_ERROR_UNSUPPORTED_FORMAT = "ErrorUnsupportedFormat";
    public static final String REASON_ERROR_LOWLEVEL_IO_FAILURE = "ErrorLowlevelIOFailure";
    public static final String REASON_COMMAND_REWIND = "CommandRewind";
    public static final String REASON_COMMAND_OPEN = "CommandOpen";
    public static final String REASON_ERROR_UNSUPPORTED_DISKASSET_VERSION = "ErrorUnsupportedDiskAssetVersion";
    public static final String REASON_ERROR_STREAM_PARSING_FAILED = "ErrorStreamParsingFailed";
    public static final String REASON_ERROR_INVALID_DISKASSET = "ErrorInvalidDiskasset";
    public static final String REASON_ERROR_INVALID_PRECONDITION = "ErrorInvalidPrecondition";
    /**
     * Service name given to the base constructor; ToiInterfaceName is the interface name passed
     * with every invokeCall in this class.
     */
    protected static final String TOIMEDIASERVICE_NAME = "MediaService";
    protected static final String ToiInterfaceName = "IToiMediaService";
    /**
     * Created on first use by the synchronized getInstance and reused afterwards.
     */
    private static ToiMediaService instance;

    /**
     * Shared event observer, null until the first addEventListener and reset to null when its last
     * listener is removed; methods that read its address must run after addEventListener has
     * created it.
     */
    protected ToiMediaObserver observer = null;

    /**
     * Protected, so callers obtain the shared object through getInstance while subclasses can
     * still construct one.
     */
    protected ToiMediaService() {
        super(TOIMEDIASERVICE_NAME);
    }

    /**
     * Synchronized so two threads making the first call at once cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized ToiMediaService getInstance() {
        if (instance == null) {
            instance = new ToiMediaService();
        }
        return instance;
    }

    /**
     * Passes application id 1, the same default that every public overload here and
     * addEventListener's registration use.
     */
    public ToiMediaPlayer createPlayerInstance() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiPermissionDeniedException {
        return createPlayerInstance(1);
    }

    /**
     * Pushes the application id, then expects the reply stack to hold a single address string,
     * which is wrapped in a ToiMediaPlayer proxy.
     */
    protected ToiMediaPlayer createPlayerInstance(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiPermissionDeniedException {
        BinIpcParameterStack inputStack = new BinIpcParameterStack();
        ToiMediaPlayer port;
        inputStack.push_int(applicationId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputStack, ToiInterfaceName, "CreatePlayerInstance", 0);
        } catch (ToiException e) {
            // Codes 603, 606 and 608 become the three declared exception types; any other code
            // leaves the reply null, so the method returns null instead of throwing.
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            } else if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }
        }
        String _playerAddress;
        JSONObject jsonOutParam1 = new JSONObject();
        // A null reply, or any exception while popping the address or building the proxy, ends in
        // the null return, with the exception printed in the second case.
        if (binIpcParameterStack != null) {
            try {
                _playerAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("playerAddress", _playerAddress);
                port = new ToiMediaPlayer(_playerAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Picture-in-picture variant with the default application id 1.
     */
    protected ToiMediaPlayer createPipPlayerInstance() throws ToiInvalidArgumentException, ToiOperationNotSupportedException, ToiPermissionDeniedException {
        return createPipPlayerInstance(1);
    }

    /**
     * Same request and reply shape as createPlayerInstance, but under CreatePipPlayerInstance; its
     * mapped codes are 603, 607 and 608.
     */
    protected ToiMediaPlayer createPipPlayerInstance(int applicationId) throws ToiInvalidArgumentException, ToiOperationNotSupportedException, ToiPermissionDeniedException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        ToiMediaPlayer port;
        inputstack.push_int(applicationId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "CreatePipPlayerInstance", 1);
        } catch (ToiException e) {
            // 607 becomes ToiOperationNotSupportedException here rather than the resource error
            // used for main players; unmapped codes fall through to the null return.
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            } else if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }

        }
        String _pipAddress;
        JSONObject jsonOutParam1 = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                _pipAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("pipAddress", _pipAddress);
                port = new ToiMediaPlayer(_pipAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public ToiMediaRecorder createRecorderInstance() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
        return createRecorderInstance(1);
    }

    /**
     * Pushes the application id and wraps the returned address in a ToiMediaRecorder; codes 603,
     * 606 and 607 are mapped to typed exceptions, and other failures return null.
     */
    protected ToiMediaRecorder createRecorderInstance(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        ToiMediaRecorder port;
        inputstack.push_int(applicationId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "CreateRecorderInstance", 2);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            } else if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
        }
        String _recorderAddress;
        JSONObject jsonOutParam1 = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                _recorderAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("recorderAddress", _recorderAddress);
                port = new ToiMediaRecorder(_recorderAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public ToiMediaConsumer createConsumerInstance() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        return createConsumerInstance(1);
    }

    /**
     * Pushes the application id and wraps the returned address in a ToiMediaConsumer; only codes
     * 603 and 606 are mapped, so any other error code, or a failed address read, yields null.
     */
    protected ToiMediaConsumer createConsumerInstance(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        ToiMediaConsumer port;
        inputstack.push_int(applicationId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "CreateConsumerInstance", 3);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }
        String _consumerAddress;
        JSONObject jsonOutParam1 = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                _consumerAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("consumerAddress", _consumerAddress);
                port = new ToiMediaConsumer(_consumerAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected ToiMediaProducer createProducerInstance() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        return createProducerInstance(1);
    }

    /**
     * Same pattern for producers: the application id goes out, an address string comes back as a
     * ToiMediaProducer, and only 603 and 606 raise typed exceptions.
     */
    protected ToiMediaProducer createProducerInstance(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        ToiMediaProducer port;
        String _producerAddress;
        inputstack.push_int(applicationId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "CreateProducerInstance", 4);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }
        JSONObject jsonOutParam1 = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                _producerAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("producerAddress", _producerAddress);
                port = new ToiMediaProducer(_producerAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the session type and decodes a count followed by that many records, each popped as
     * reason, state, url, type and id; the pops must match the reply order exactly, or every later
     * field is misread.
     */
    protected List<ToiSessionInfo> enumerateSessions(int sessionType) {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_int(sessionType);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            // A failed call is only printed: the reply stays null and the caller gets an empty
            // list, so an error cannot be told apart from having no sessions.
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "EnumerateSessions", 5);
        } catch (ToiException e) {
            e.printStackTrace();
        }
        List<ToiSessionInfo> sessionList = new ArrayList<>();
        JSONObject jsobject = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                ToiSessionInfo sessionInfo = null;
                sessionList = new ArrayList<ToiMediaService.ToiSessionInfo>();
                // Example: a count of 2 gives two loop passes, and each pass consumes one string,
                // one int, one string and two ints from the stack.
                int countSessionList = binIpcParameterStack.pop_int();
                for (int idx = 0; idx < countSessionList; idx++) {
                    sessionInfo = new ToiSessionInfo();
                    sessionInfo.reason = binIpcParameterStack.pop_String();
                    int sessionSate;
                    // The state int is popped before conversion, so an unknown value leaves state
                    // null but keeps the url, type and id pops aligned.
                    try {
                        sessionSate = binIpcParameterStack.pop_int();
                        sessionInfo.state = ToiMediaSession.ToiState.toEnum(sessionSate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sessionInfo.url = binIpcParameterStack.pop_String();
                    sessionInfo.type = binIpcParameterStack.pop_int();
                    sessionInfo.id = binIpcParameterStack.pop_int();
                    sessionList.add(sessionInfo);
                }
                Gson gson = new Gson();
                JsonElement gsonJsonElement = gson.toJsonTree(sessionList);
                JsonArray jsonArray = gsonJsonElement.getAsJsonArray();
                JSONArray psonJsonArray = new JSONArray(jsonArray.toString());
                jsobject.put("sessions", psonJsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                sessionList = new ArrayList<>();
            }
        }
        return sessionList;
    }

    /**
     * Sends no arguments. Each producer record is a system-property list, a task-property list,
     * then task type, task id, reason, state, url and session id, read in that order.
     */
    protected List<ToiProducerInfo> enumerateProducers() {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "EnumerateProducers", 6);
        } catch (ToiException e) {
            e.printStackTrace();
        }
        List<ToiProducerInfo> producerList = new ArrayList<>();
        JSONObject jsobject = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                ToiProducerInfo producerInfo = null;
                producerList = new ArrayList<ToiMediaService.ToiProducerInfo>();
                int itemCount = 0, index = 0;
                // Example: count 1, system count 2 with two value/id pairs, task count 0, then six
                // scalar fields gives one producer holding two system properties and an empty task
                // list.
                int countProducerList = binIpcParameterStack.pop_int();
                for (int idx = 0; idx < countProducerList; idx++) {
                    producerInfo = new ToiProducerInfo();

                    List<ToiTaskProperty> systemProperties = new ArrayList<>();
                    JSONArray props = new JSONArray(systemProperties);
                    // Each property list is prefixed by its own item count; a count of zero reads
                    // nothing and leaves an empty list.
                    itemCount = binIpcParameterStack.pop_int();
                    for (index = 0; index < itemCount; index++) {
                        ToiTaskProperty prop = new ToiTaskProperty();
                        // Each property arrives value first, then id, so reversing these pops
                        // swaps the two fields.
                        prop.value = binIpcParameterStack.pop_String();
                        prop.id = binIpcParameterStack.pop_String();
                        systemProperties.add(prop);
                    }
                    producerInfo.info.systemProperties = systemProperties;

                    List<ToiTaskProperty> taskProperties = new ArrayList<>();
                    props = new JSONArray(taskProperties);
                    itemCount = binIpcParameterStack.pop_int();
                    for (index = 0; index < itemCount; index++) {
                        ToiTaskProperty prop = new ToiTaskProperty();
                        prop.value = binIpcParameterStack.pop_String();
                        prop.id = binIpcParameterStack.pop_String();
                        taskProperties.add(prop);
                    }
                    producerInfo.info.taskProperties = taskProperties;

                    // The type conversion has its own try block, so an unknown task type leaves
                    // type null while the remaining fields are still read in order.
                    try {
                        producerInfo.info.type = ToiTaskType.toEnum(binIpcParameterStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    producerInfo.info.id = binIpcParameterStack.pop_int();
                    producerInfo.reason = binIpcParameterStack.pop_String();
                    // The state int is popped as the argument before toEnum runs, so a failed
                    // conversion still consumes it and the url and session id stay aligned.
                    try {
                        producerInfo.state = ToiMediaProducer.ToiState.toEnum(binIpcParameterStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    producerInfo.url = binIpcParameterStack.pop_String();
                    producerInfo.sessionId = binIpcParameterStack.pop_int();
                    producerList.add(producerInfo);
                }
                Gson gson = new Gson();
                JsonElement gsonJsonElement = gson.toJsonTree(producerList);
                JsonArray jsonArray = gsonJsonElement.getAsJsonArray();
                JSONArray psonJsonArray = new JSONArray(jsonArray.toString());
                jsobject.put("producers", psonJsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                producerList = new ArrayList<>();
            }
        }
        return producerList;
    }

    /**
     * Sends no arguments; each player record is popped as type, reason, state, url and session id.
     */
    public List<ToiPlayerInfo> enumeratePlayers() {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "EnumeratePlayers", 7);
        } catch (ToiException e) {
            e.printStackTrace();
        }
        List<ToiPlayerInfo> playerList = new ArrayList<>();
        JSONObject jsobject = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                ToiPlayerInfo playerInfo = null;
                playerList = new ArrayList<ToiMediaService.ToiPlayerInfo>();
                int countPlayerList = binIpcParameterStack.pop_int();
                for (int idx = 0; idx < countPlayerList; idx++) {
                    playerInfo = new ToiPlayerInfo();
                    int toiPlayerTypeCasted = 0;
                    // The type int is popped before toEnum, so an unknown value such as 3 leaves
                    // type null without shifting the later pops.
                    try {
                        toiPlayerTypeCasted = binIpcParameterStack.pop_int();
                        playerInfo.type = ToiPlayerType.toEnum(toiPlayerTypeCasted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playerInfo.reason = binIpcParameterStack.pop_String();
                    int playerState;
                    // Same alignment rule for the player state: the int is consumed even when its
                    // conversion throws.
                    try {
                        playerState = binIpcParameterStack.pop_int();
                        playerInfo.state = ToiMediaPlayerBase.ToiState.toEnum(playerState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playerInfo.url = binIpcParameterStack.pop_String();
                    playerInfo.sessionId = binIpcParameterStack.pop_int();
                    playerList.add(playerInfo);
                }
                Gson gson = new Gson();
                JsonElement gsonJsonElement = gson.toJsonTree(playerList);
                JsonArray jsonArray = gsonJsonElement.getAsJsonArray();
                JSONArray psonJsonArray = new JSONArray(jsonArray.toString());
                jsobject.put("players", psonJsonArray);
            } catch (Exception e) {
                // A partial list is never returned; any failure during decoding gives an empty
                // list.
                e.printStackTrace();
                playerList = new ArrayList<>();
            }
        }
        return playerList;
    }

    /**
     * Sends no arguments; each recorder record is popped as content id, asset id, reason, state,
     * url and session id.
     */
    public List<ToiRecorderInfo> enumerateRecorders() {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "EnumerateRecorders", 8);
        } catch (ToiException e) {
            e.printStackTrace();
        }
        List<ToiRecorderInfo> recorderList = new ArrayList<>();
        JSONObject jsobject = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                ToiRecorderInfo recorderInfo = null;
                recorderList = new ArrayList<ToiMediaService.ToiRecorderInfo>();
                int countRecorderList = binIpcParameterStack.pop_int();
                for (int idx = 0; idx < countRecorderList; idx++) {
                    recorderInfo = new ToiRecorderInfo();
                    recorderInfo.contentId = binIpcParameterStack.pop_String();
                    recorderInfo.assetId = binIpcParameterStack.pop_String();
                    recorderInfo.reason = binIpcParameterStack.pop_String();
                    // The pop is evaluated as the argument before toEnum, so an unknown state
                    // leaves the field null but still consumes the int.
                    try {
                        recorderInfo.state = ToiMediaRecorderState.toEnum(binIpcParameterStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recorderInfo.url = binIpcParameterStack.pop_String();
                    recorderInfo.sessionId = binIpcParameterStack.pop_int();
                    recorderList.add(recorderInfo);
                }
                Gson gson = new Gson();
                JsonElement gsonJsonElement = gson.toJsonTree(recorderList);
                JsonArray jsonArray = gsonJsonElement.getAsJsonArray();
                JSONArray psonJsonArray = new JSONArray(jsonArray.toString());
                jsobject.put("recorders", psonJsonArray);
            } catch (Exception e) {
                // Any failure while decoding gives an empty list instead of the recorders read so
                // far.
                e.printStackTrace();
                recorderList = new ArrayList<>();
            }
        }
        return recorderList;
    }

    /**
     * Opens an existing session by id with the default application id 1.
     */
    public ToiMediaSession openSession(int sessionId) throws ToiInvalidArgumentException {
        return openSession(1, sessionId);
    }

    /**
     * Pushes the application id first, then the session id; the reply address becomes a
     * ToiMediaSession proxy. Only 603 is mapped, and other failures return null.
     */
    protected ToiMediaSession openSession(int applicationId, int sessionId) throws ToiInvalidArgumentException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        String sessionAddress;
        ToiMediaSession port;
        inputstack.push_int(applicationId);
        inputstack.push_int(sessionId);
        BinIpcParameterStack binIpcParameterStack = null;
        try {
            binIpcParameterStack = invokeCall(inputstack, ToiInterfaceName, "OpenSession", 9);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

        JSONObject jsonOutParam1 = new JSONObject();
        if (binIpcParameterStack != null) {
            try {
                sessionAddress = binIpcParameterStack.pop_String();
                jsonOutParam1.put("sessionAddress", sessionAddress);
                port = new ToiMediaSession(sessionAddress);
                return port;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the listener first so that the shared observer exists, then subscribes the observer's
     * address, not the listener itself; every listener therefore receives events for every type
     * subscribed through this object.
     */
    public void subscribeType(IToiMediaListener listener, int subscribeType) throws ToiInvalidArgumentException {
        addEventListener(listener);
        subscribeType(observer.getAddress(), subscribeType);
    }

    /**
     * Unlike the factory calls, any code other than 603 is rethrown wrapped in the unchecked
     * UndeclaredThrowableException, so failures are never silently ignored.
     */
    protected void subscribeType(String address, int subscribeType) throws ToiInvalidArgumentException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_String(address);
        inputstack.push_int(subscribeType);
        try {
            invokeCall(inputstack, ToiInterfaceName, "SubscribeType", 10);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Calls addEventListener before using the observer's address so that the observer is non-null;
     * the unsubscribe request then applies to the shared observer.
     */
    public void unsubscribeType(IToiMediaListener listener, int unsubscribeType) throws ToiInvalidArgumentException {
        addEventListener(listener);
        unsubscribeType(observer.getAddress(), unsubscribeType);
    }

    /**
     * Address first, then type, mirroring subscribeType; 603 becomes ToiInvalidArgumentException
     * and any other code is wrapped in UndeclaredThrowableException.
     */
    protected void unsubscribeType(String address, int unsubscribeType) throws ToiInvalidArgumentException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_String(address);
        inputstack.push_int(unsubscribeType);
        try {
            invokeCall(inputstack, ToiInterfaceName, "UnsubscribeType", 11);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Sends the task handle; 603 maps to an invalid-argument error, 604 to an invalid-precondition
     * error, and anything else is wrapped unchecked.
     */
    protected void cancelTask(int taskHandle) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_int(taskHandle);
        try {
            invokeCall(inputstack, ToiInterfaceName, "CancelTask", 12);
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
     * The first call creates the observer, starts it, and registers its address under application
     * id 1. The field is assigned before registration, so later calls skip straight to adding the
     * listener to the existing observer.
     */
    public void addEventListener(IToiMediaListener listener) throws ToiInvalidArgumentException {
        if (observer == null) {
            observer = new ToiMediaObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    /**
     * Application id goes out before the observer address; 603 becomes ToiInvalidArgumentException
     * and other codes are rethrown unchecked.
     */
    protected void registerObserver(int applicationId, String observerAddress) throws ToiInvalidArgumentException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_int(applicationId);
        inputstack.push_String(observerAddress);
        try {
            invokeCall(inputstack, ToiInterfaceName, "RegisterObserver", 13);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Throws if nothing was ever added or the listener is null. When removeListener reports zero
     * remaining, the observer is released remotely, stopped and cleared, so the next
     * addEventListener builds and registers a fresh one.
     */
    public void removeEventListener(IToiMediaListener listener) throws ToiInvalidArgumentException {
        if (observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }

        // Release happens before stopListener and before the field is cleared, so releaseObserver
        // can still read the observer's address.
        if (observer.removeListener(listener) == 0) {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /**
     * Only code 603 is rethrown; other error codes are not propagated, so removeEventListener goes
     * on to stop and clear the observer.
     */
    protected void releaseObserver(String observerAddress) throws ToiInvalidArgumentException {
        BinIpcParameterStack inputstack = new BinIpcParameterStack();
        inputstack.push_String(observerAddress);
        try {
            invokeCall(inputstack, ToiInterfaceName, "ReleaseObserver", 14);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Session record filled field by field in enumerateSessions; Builder rebuilds one from JSON
     * with Gson, which matches JSON keys to these field names.
     */
    public static class ToiSessionInfo extends ToiStructureBase {
        public String reason;
        public String url;
        public int type;
        public com.calbevel.kreatv.toi.ToiMediaSession.ToiState state;
        public int id;

        /**
         * Gson returns null for a null or empty JSON string and throws on malformed JSON.
         */
        protected static ToiMediaService.ToiSessionInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiSessionInfo.class);
        }
    }

    /**
     * The nested task info is created eagerly so that enumerateProducers can assign its property
     * lists, type and id without a null check.
     */
    protected static class ToiProducerInfo extends ToiStructureBase {
        public ToiTaskInfo info = new ToiTaskInfo();
        public String reason;
        public com.calbevel.kreatv.toi.ToiMediaProducer.ToiState state;
        public String url;
        public int sessionId;

        protected static ToiMediaService.ToiProducerInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiProducerInfo.class);
        }
    }

    /**
     * Wire values for player types as they arrive in enumeratePlayers replies.
     */
    public static enum ToiPlayerType {
        PLAYER_MAIN(0),
        PLAYER_PIP(1),
        PLAYER_AUDIO(2);

        private int mValue;

        private ToiPlayerType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over the constants: toEnum(1) returns PLAYER_PIP, while toEnum(5) matches
         * nothing and throws an Exception with the message "Unsupported enum value:5".
         */
        public static ToiPlayerType toEnum(int value) throws Exception {
            for (ToiPlayerType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Player record built in enumeratePlayers; type and state stay null when the service sends a
     * value that their toEnum does not recognize.
     */
    public static class ToiPlayerInfo extends ToiStructureBase {
        public ToiPlayerType type;
        public String reason;
        public com.calbevel.kreatv.toi.ToiMediaPlayerBase.ToiState state;
        public String url;
        public int sessionId;

        /**
         * Gson rebuilds the record by matching JSON keys to the public field names.
         */
        protected static ToiMediaService.ToiPlayerInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiPlayerInfo.class);
        }
    }

    /**
     * Recorder record built in enumerateRecorders; Builder restores one from JSON by field name
     * through Gson.
     */
    public static class ToiRecorderInfo extends ToiStructureBase {
        public String contentId;
        public String assetId;
        public String reason;
        public com.calbevel.kreatv.toi.ToiMediaRecorderBase.ToiMediaRecorderState state;
        public String url;
        public int sessionId;

        protected static ToiMediaService.ToiRecorderInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiRecorderInfo.class);
        }
    }
}
