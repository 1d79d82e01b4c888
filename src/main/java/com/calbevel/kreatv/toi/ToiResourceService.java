/*
 * Acts as a process-wide client for a remote resource service over binary IPC. Each public method
 * fills a BinIpcParameterStack and sends it through invokeCall with an interface name, a method
 * name and a method index. The query methods pop the reply field by field into plain bean objects,
 * and integer enums turn wire codes into Java constants. The command methods turn error codes 603
 * and 604 into typed exceptions. The listener methods share one observer field: the first
 * addEventListener starts and registers it, and a removal that returns 0 releases, stops and
 * clears it.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiResourceService
extends ToiServiceBase
{
    // for ResourceInfo Beans
    public enum ToiResource {
        RESOURCE_TUNER(0),
        RESOURCE_LNB(1);

        private int mValue;
        ToiResource(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Scans every constant for a matching code, so toEnum(1) returns RESOURCE_LNB and
         * toEnum(2) throws a checked Exception. The callers catch that throw and leave the field
         * null.
         */
        public static ToiResource toEnum(int value) throws Exception {
            for(ToiResource type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    public enum ToiAvailability {
        AVAILABILITY_ALLOCATED(0),
        AVAILABILITY_FREE(1);

        private int mValue;
        ToiAvailability(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Uses the same linear lookup as ToiResource: 0 gives AVAILABILITY_ALLOCATED, 1 gives
         * AVAILABILITY_FREE, and any other value throws.
         */
        public static ToiAvailability toEnum(int value) throws Exception {
            for(ToiAvailability type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    public enum ToiActivityState {
        STATE_ACTIVE(0),
        STATE_INACTIVE(1),
        STATE_PENDING(2);

        private int mValue;
        ToiActivityState(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Maps codes 0 to 2 onto the three states. A code of 3, for example, throws and leaves the
         * activity's state null.
         */
        public static ToiActivityState toEnum(int value) throws Exception {
            for(ToiActivityState type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    public enum ToiActivityType {
        ACTIVITY_TYPE_PLAYER(0),
        ACTIVITY_TYPE_RECORDER(1),
        ACTIVITY_TYPE_PRODUCER(2),
        ACTIVITY_TYPE_CONSUMER(3);

        private int mValue;
        ToiActivityType(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Maps codes 0 to 3 onto the four activity types. Any other code throws and leaves the
         * activity's type null.
         */
        public static ToiActivityType toEnum(int value) throws Exception {
            for(ToiActivityType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    // for ResourceInfo Beans
    public static class ToiResourceInfo extends ToiStructureBase
    {
        /**
         * Stays null when the received resource code is not 0 or 1.
         */
        public ToiResource resource;
        public List<Integer> activities; ///< Running activities using this resource
        public ToiAvailability availability; ///< Availability of the resource
        public String name; ///< Instance name

        /**
         * Starts with an empty list, so a bean built here never has null activities. Gson also
         * calls this no-arg constructor, so parsed JSON without an "activities" key keeps the
         * empty list.
         */
        public ToiResourceInfo() {
            activities = new ArrayList<>();
        }

        /**
         * Gson reads enum fields by constant name, such as "AVAILABILITY_FREE", not by the integer
         * code that toEnum uses. Malformed JSON makes Gson throw.
         */
        protected static ToiResourceInfo Builder(String json) {
            return new Gson().fromJson(json, ToiResourceInfo.class);
        }
    }

    // for ActivityInfo Beans
    public static class ToiActivityInfo extends ToiStructureBase
    {
        public String name;
        public int id;
        public ToiActivityType type;
        public ToiActivityState state;
        public String url;
        public int sessionId;
        public List<ToiResourceInfo> resources; ///< Requested resources
        public int priority;

        /**
         * Gives the activity an empty resource list, with the same Gson effect as in
         * ToiResourceInfo.
         */
        public ToiActivityInfo() {
            resources = new ArrayList<>();
        }

        protected static ToiActivityInfo Builder(String json) {
            return new Gson().fromJson(json, ToiActivityInfo.class);
        }
    }

    /**
     * Activity name strings, exposed for callers to compare against ToiActivityInfo.name.
     */
    public static final String ACTIVITY_BARKER_MONITORING = "barker_monitoring";   ///< Barker monitoring.
    public static final String ACTIVITY_SOFTWARE_DOWNLOAD = "software_download";   ///< Software download.
    public static final String ACTIVITY_RECORDING = "recording";                   ///< Recording current channel.
    public static final String ACTIVITY_TIMESHIFT = "timeshift";                   ///< TimeShift current channel.
    public static final String ACTIVITY_FCC = "fcc";                               ///< Change channel using FCC.
    public static final String ACTIVITY_PLAYBACK = "playback";                     ///< Playback
    public static final String ACTIVITY_GENERIC = "generic";                       ///< Generic activity
    public static final String ACTIVITY_HBBTV_CURRENT_CHANNEL = "hbbtv_current_channel";    ///< HbbTV current channel activity
    public static final String ACTIVITY_CHANNEL_SCAN = "channel_scan";          ///< Channel Scan activity.
    /**
     * Sentinel id that no query method sets. It is exposed for callers.
     */
    public static final int INVALID_ACTIVITY_ID = -1;


    /* Defines */
    protected static final String TOIRESOURCESERVICE_NAME = "ResourceService"; ///< Name of the ResourceService.

    /**
     * Lazily created singleton; only getInstance assigns it.
     */
    private static ToiResourceService instance;
    protected static final String ToiInterfaceName = "IToiResourceService";

    /**
     * Shared by addEventListener and removeEventListener. It is null whenever no listener is
     * registered through this instance.
     */
    protected ToiResourceObserver observer = null;

    protected ToiResourceService() {
        super(TOIRESOURCESERVICE_NAME);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ToiResourceService getInstance() {
        if (instance == null) {
            instance = new ToiResourceService();
        }
        return instance;
    }

    /**
     * Returns an empty list when invokeCall throws or when decoding fails partway through. A bad
     * enum code does not end decoding: the code is popped first, so later fields stay aligned.
     * Example reply 1, 0, 5, 7, "u", 0, 0, "n", 3 yields one activity with no resources, priority
     * 5, session 7, url "u", STATE_ACTIVE, ACTIVITY_TYPE_PLAYER, name "n" and id 3.
     */
    public List<ToiActivityInfo> getActivities() {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        BinIpcParameterStack rxByteStackResponse = null;
        try {
            rxByteStackResponse = invokeCall(txByteStackCommand, ToiInterfaceName, "GetActivities", 0);
        }catch(ToiException e){
            e.printStackTrace();
        }

        List<ToiActivityInfo> activities = new ArrayList<>();

        JSONObject res = new JSONObject();

        if (rxByteStackResponse != null) {
            try {
                activities = new ArrayList<>();
                // The first value is the number of activities that follow.
                int length = rxByteStackResponse.pop_int();
                for (int i=0; i<length; i++) {
                    ToiActivityInfo activity = new ToiActivityInfo();

                    activity.resources = new ArrayList<>();
                    JSONArray r = new JSONArray();
                    // Each activity begins with the count of its resources.
                    int len = rxByteStackResponse.pop_int();
                    for (int idx=0; idx<len; idx++) {
                        ToiResourceInfo resource = new ToiResourceInfo();
                        resource.activities = new ArrayList<>();
                        JSONArray a = new JSONArray();
                        // Each resource begins with the count of activity ids it carries, followed
                        // by those ids.
                        int len2 = rxByteStackResponse.pop_int();
                        for (int idx2=0; idx2<len2; idx2++) {
                            resource.activities.add(rxByteStackResponse.pop_int());
                        }

                        try {
                            // The pop happens before toEnum runs, so an unknown code is still
                            // consumed even though the field stays null.
                            resource.availability = ToiAvailability.toEnum(rxByteStackResponse.pop_int()); // Availability of the resource
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The field order after the id list is availability, name, then resource
                        // kind. It must match the remote reply exactly, or every later pop reads
                        // the wrong value.
                        resource.name = rxByteStackResponse.pop_String();   // Instance name
                        try {
                            resource.resource = ToiResource.toEnum(rxByteStackResponse.pop_int());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        activity.resources.add(resource);
                    }
                    // The activity's own fields follow its resources in this fixed order:
                    // priority, session id, url, state, type, name and id.
                    activity.priority = rxByteStackResponse.pop_int();
                    activity.sessionId = rxByteStackResponse.pop_int();
                    activity.url = rxByteStackResponse.pop_String( );
                    try {
                        activity.state = ToiActivityState.toEnum(rxByteStackResponse.pop_int());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        activity.type = ToiActivityType.toEnum(rxByteStackResponse.pop_int());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    activity.name = rxByteStackResponse.pop_String();
                    activity.id = rxByteStackResponse.pop_int();
                    activities.add(activity);
                }
                Gson gson = new Gson();
                // Also serializes the list through Gson. An exception here lands in the catch
                // below and empties the result.
                res.put("activities", new JSONArray(gson.toJsonTree(activities).getAsJsonArray().toString()));
            }catch(Exception ex){
                // Resetting the list means callers get all activities or none, never a partial
                // list.
                ex.printStackTrace();
                // drop entries parsed before the failure
                activities = new ArrayList<>();
            }
        }
        return activities;
    }

    /**
     * Sends the session id as the only argument under method index 1. It decodes the same nested
     * layout as getActivities, with the same empty-list result on failure.
     */
    public List<ToiActivityInfo> getSessionActivities(int sessionID) {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        txByteStackCommand.push_int(sessionID);
        BinIpcParameterStack rxByteStackResponse = null;
        try {
            rxByteStackResponse = invokeCall(txByteStackCommand, ToiInterfaceName, "GetSessionActivities", 1);
        }catch(ToiException e){
            e.printStackTrace();
        }

        List<ToiActivityInfo> activities = new ArrayList<>();

        JSONObject res = new JSONObject();

        if (rxByteStackResponse != null) {
            try {
                activities = new ArrayList<>();
                // Activity count, followed by the same per-activity layout that getActivities
                // reads.
                int length = rxByteStackResponse.pop_int();
                for (int i=0; i<length; i++) {
                    ToiActivityInfo activity = new ToiActivityInfo();

                    activity.resources = new ArrayList<>();
                    JSONArray r = new JSONArray();
                    int len = rxByteStackResponse.pop_int();
                    for (int idx=0; idx<len; idx++) {
                        ToiResourceInfo resource = new ToiResourceInfo();
                        resource.activities = new ArrayList<>();
                        JSONArray a = new JSONArray();
                        int len2 = rxByteStackResponse.pop_int();
                        for (int idx2=0; idx2<len2; idx2++) {
                            resource.activities.add(rxByteStackResponse.pop_int());
                        }

                        try {
                            // Popped before conversion, so an unknown availability code leaves the
                            // field null without shifting later reads.
                            resource.availability = ToiAvailability.toEnum(rxByteStackResponse.pop_int()); // Availability of the resource
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        resource.name = rxByteStackResponse.pop_String();   // Instance name
                        try {
                            resource.resource = ToiResource.toEnum(rxByteStackResponse.pop_int());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        activity.resources.add(resource);
                    }
                    // Same trailing field order as getActivities: priority, session id, url,
                    // state, type, name, id.
                    activity.priority = rxByteStackResponse.pop_int();
                    activity.sessionId = rxByteStackResponse.pop_int();
                    activity.url = rxByteStackResponse.pop_String( );
                    try {
                        activity.state = ToiActivityState.toEnum(rxByteStackResponse.pop_int());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        activity.type = ToiActivityType.toEnum(rxByteStackResponse.pop_int());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    activity.name = rxByteStackResponse.pop_String();
                    activity.id = rxByteStackResponse.pop_int();
                    activities.add(activity);
                }

                Gson gson = new Gson();
                res.put("activities", new JSONArray(gson.toJsonTree(activities).getAsJsonArray().toString()));
            }catch(Exception ex){
                // Drops any activities decoded before the error, so the caller gets an empty list.
                ex.printStackTrace();
                // drop entries parsed before the failure
                activities = new ArrayList<>();
            }
        }
        return activities;
    }

    /**
     * Decodes a flat list of resources under method index 2. Each entry holds an id count, the
     * ids, availability, name and resource kind. On any failure it returns an empty list.
     */
    public List<ToiResourceInfo> getResources() {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        BinIpcParameterStack rxByteStackResponse = null;
        try {
            rxByteStackResponse = invokeCall(txByteStackCommand, ToiInterfaceName, "GetResources", 2);
        }catch(ToiException e){
            e.printStackTrace();
        }

        List<ToiResourceInfo> resources = new ArrayList<>();

        JSONObject res = new JSONObject();
        if (rxByteStackResponse != null) {
            try {
                resources = new ArrayList<>();
                int length = rxByteStackResponse.pop_int();
                for (int i=0; i<length; i++) {
                    ToiResourceInfo resource = new ToiResourceInfo();
                    resource.activities = new ArrayList<>();
                    JSONArray a = new JSONArray();
                    // Count of activity ids attached to this resource.
                    int len = rxByteStackResponse.pop_int();
                    for (int idx=0; idx<len; idx++) {
                        resource.activities.add(rxByteStackResponse.pop_int());
                    }

                    try {
                        // Consumed even when unknown, keeping name and resource kind aligned.
                        resource.availability = ToiAvailability.toEnum(rxByteStackResponse.pop_int()); // Availability of the resource
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resource.name = rxByteStackResponse.pop_String();   // Instance name
                    try {
                        resource.resource = ToiResource.toEnum(rxByteStackResponse.pop_int());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resources.add(resource);
                }
                Gson gson = new Gson();
                res.put("resources", new JSONArray(gson.toJsonTree(resources).getAsJsonArray().toString()));
            }catch(Exception ex){
                // Any error discards the resources already decoded.
                ex.printStackTrace();
                // drop entries parsed before the failure
                resources = new ArrayList<>();
            }
        }
        return resources;
    }

    /**
     * Sends the activity id, then the cancelled ids, then their count. With id 9 and cancelled [4,
     * 5], the pushes are 9, 4, 5, 2. Error 603 becomes ToiInvalidArgumentException, 604 becomes
     * ToiInvalidPreconditionException, and any other ToiException is rethrown unchecked as
     * UndeclaredThrowableException.
     */
    public void grantActivity(int id, List<Integer> cancelledActivities) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        txByteStackCommand.push_int(id);
        for(int i=0; i<cancelledActivities.size(); i++)
            txByteStackCommand.push_int(cancelledActivities.get(i));
        // The count goes after the ids. Moving it changes the message layout the remote call
        // reads.
        txByteStackCommand.push_int(cancelledActivities.size());
        try {
            invokeCall(txByteStackCommand, ToiInterfaceName, "GrantActivity", 3);
        }catch(ToiException e){
            // Maps error code 603 to the argument exception and 604 to the precondition exception.
            if(e.getExceptionCode()==603){
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }else if(e.getExceptionCode()==604){
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Sends only the activity id under method index 4. It maps errors the same way as
     * grantActivity: 603 to argument, 604 to precondition, and anything else unchecked.
     */
    public void denyActivity(int id) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        txByteStackCommand.push_int(id);
        try {
            invokeCall(txByteStackCommand, ToiInterfaceName, "DenyActivity", 4);
        }catch(ToiException e){
            if(e.getExceptionCode()==603){
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }else if(e.getExceptionCode()==604){
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Pushes each id and then the count, so [4, 5] sends 4, 5, 2. Any ToiException is printed and
     * rethrown as UndeclaredThrowableException, because this method declares no checked
     * exceptions.
     */
    public void cancelActivities(List<Integer> activities) {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        for(int i=0; i<activities.size(); i++)
            txByteStackCommand.push_int(activities.get(i));
        txByteStackCommand.push_int(activities.size());
        try {
            invokeCall(txByteStackCommand, ToiInterfaceName, "CancelActivities", 5);
        }catch(ToiException e){
            e.printStackTrace();
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Only the first call, when observer is null, creates the observer, starts it and registers
     * its address with aid 1. Every call, including the first, adds the listener to that one
     * shared observer.
     */
    public void addEventListener(IToiResourceListener listener) throws ToiInvalidArgumentException {
        if(observer == null){
            observer = new ToiResourceObserver();
            observer.startListener();
            // Needs observer.startListener to have run first, so the address passed here belongs
            // to a listener that is already running.
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    /**
     * Sends the aid and the observer address under method index 6. Code 603 becomes
     * ToiInvalidArgumentException, and any other error is rethrown unchecked.
     */
    protected void registerObserver(int aid, String observer) throws ToiInvalidArgumentException {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        txByteStackCommand.push_int(aid);
        txByteStackCommand.push_String(observer);
        try {
            invokeCall(txByteStackCommand, ToiInterfaceName, "RegisterObserver", 6);
        }catch(ToiException e){
            if(e.getExceptionCode()==603){
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Throws when nothing was ever registered or when the listener is null. When
     * observer.removeListener returns 0, it releases the address remotely, stops the listener and
     * clears the field, so the next addEventListener registers from scratch.
     */
    public void removeEventListener(IToiResourceListener listener) throws ToiInvalidArgumentException {
        if(observer == null || listener == null)
            throw new ToiInvalidArgumentException("listener is not added.");
        if(observer.removeListener(listener) == 0){
            // Releases remotely before stopping locally, while getAddress still refers to the
            // running observer.
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /**
     * Sends the address under method index 7. Only code 603 is rethrown. Any other ToiException
     * ends here, so removeEventListener still stops and clears the observer.
     */
    protected void releaseObserver(String observer) throws ToiInvalidArgumentException {
        BinIpcParameterStack txByteStackCommand = new BinIpcParameterStack();
        txByteStackCommand.push_String(observer);
        try {
            invokeCall(txByteStackCommand, ToiInterfaceName, "ReleaseObserver", 7);
        }catch(ToiException e){
            if(e.getExceptionCode()==603){
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

}
