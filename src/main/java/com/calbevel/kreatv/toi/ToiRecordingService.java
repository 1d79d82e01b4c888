/*
 * Acts as the client side of a remote recording service reached through binary IPC calls. Each
 * remote method packs its arguments into a BinIpcParameterStack, sends it with invokeCall under
 * the interface name and a method name, and turns remote error codes into typed exceptions.
 * Scheduling, query and property methods are asynchronous. A public method first builds an
 * operation object from the operation manager and the listener, then sends the request tagged with
 * that object's id, and the object later fetches its payload by the same id through one of three
 * result readers. Requests send each optional value as the value followed by a presence flag, and
 * each list as its elements followed by a count, and the readers pop replies in the reverse order.
 * All event listeners share one observer, which is started and registered on the first add and
 * released when the last listener is removed.
 */
package com.calbevel.kreatv.toi;

import com.calbevel.kreatv.toi.ToiContentService.ToiCondition;
import com.calbevel.kreatv.toi.ToiContentService.ToiProperty;
import com.calbevel.kreatv.toi.ToiContentService.ToiRestriction;
import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtained through getInstance. The protected constructor still lets subclasses be created.
 */
public class ToiRecordingService extends ToiServiceBase {
    /**
     * Service name handed to the base constructor, kept apart from the interface name used for
     * individual calls.
     */
    protected static final String TOIRECORDINGSERVICE_NAME = "RecordingService";
    /**
     * Created lazily by getInstance and written only inside that synchronized method.
     */
    private static ToiRecordingService instance = null;
    /**
     * Interface name passed with every invokeCall in this class, next to the method name string of
     * each request.
     */
    protected static final String ToiInterfaceName = "IToiRecordingService";
    /**
     * Shared by all registered event listeners. Null means no observer is running or registered,
     * and both addEventListener and removeEventListener test that state before acting.
     */
    protected ToiRecordingObserver observer = null;
    /**
     * Result-kind codes compared against the opResult handed to each readResult override. Code 1
     * selects getRecordingInfoResult, 2 selects getSeriesInfoResult and 3 selects
     * getScheduleResult.
     */
    protected static final int OP_RESULT_RECORDING_INFO = 1;
    protected static final int OP_RESULT_SERIES_INFO = 2;
    protected static final int OP_RESULT_SCHEDULE = 3;

    /**
     * Protected, so outside code gets the shared object through getInstance rather than building
     * its own.
     */
    protected ToiRecordingService() {
        super(TOIRECORDINGSERVICE_NAME);
    }

    /**
     * Synchronized so that two threads arriving at first use cannot each create an instance. Every
     * later call returns the same object.
     */
    public static synchronized ToiRecordingService getInstance() {
        if (instance == null) {
            instance = new ToiRecordingService();
        }
        return instance;
    }

    /**
     * Asks the remote side for an operation manager address and wraps it in a new
     * ToiOperationManager. Returns null when the call raises ToiException or when popping the
     * address fails. Callers pass that null straight on to the operation constructor.
     */
    protected ToiOperationManager getOperationManager() {
        BinIpcParameterStack ret = new BinIpcParameterStack();
        try {
            // An empty stack is sent because the remote method takes no arguments. The reply stack
            // replaces ret.
            ret = invokeCall(ret, ToiInterfaceName, "GetOperationManager", 0);
        } catch (ToiException e) {
            e.printStackTrace();
            ret = null;
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                // The reply holds a single string, which becomes the address of the new manager.
                String address = ret.pop_String();
                json.put("address", address);
                return (new ToiOperationManager(address));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Starts a time-based schedule. It creates the operation wrapper, sends ScheduleAtTime tagged
     * with the wrapper's id, and returns the wrapper so the listener can receive a
     * ToiScheduleResult later.
     */
    public IToiAsynchronousResultOperation<ToiScheduleResult> scheduleAtTime(IToiAsynchronousResultOperationListener<ToiScheduleResult> listener, ToiTimeScheduleParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        IToiAsynchronousResultOperation<ToiScheduleResult> ret = null;
        ToiOperationManager om = getOperationManager();
        // The anonymous subclass ties result decoding to this request. Only OP_RESULT_SCHEDULE
        // yields a value, fetched by this operation's own id. Any other code, or a ToiException
        // during the fetch, yields null.
        ret = new ToiAsynchronousResultOperation<ToiScheduleResult>(om, listener) {
            @Override
            protected ToiScheduleResult readResult(int opResult) {
                switch (opResult) {
                    case OP_RESULT_SCHEDULE:
                        try {
                            return getScheduleResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return null;
            }
        };
        // Sent only after the wrapper exists, because the request carries its id. If sending
        // throws, the wrapper is not returned and the exception reaches the caller.
        scheduleAtTime(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiInvalidPreconditionException
     * */
    protected void scheduleAtTime(int id, ToiTimeScheduleParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Request layout: id, then each schedule, the schedule count, prePadding and postPadding.
        // Nothing in the reply is read.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        // Each schedule goes out as url, start and duration. The schedule list is mandatory, so
        // its count is pushed with no presence flag, and an empty list sends just 0.
        for (int i = 0; i < parameters.schedules.size(); i++) {
            ToiSchedule child = parameters.schedules.get(i);
            call_parameters.push_String(child.url);
            call_parameters.push_long(child.range.start);
            call_parameters.push_int(child.range.duration);
        }
        call_parameters.push_int(parameters.schedules.size());
        // Optional padding is sent as the value followed by true, or just false when empty.
        // Example: two schedules, prePadding 5 and no postPadding push id, u1, s1, d1, u2, s2, d2,
        // 2, 5, true, false.
        boolean isPinned = parameters.prePadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.prePadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.postPadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.postPadding.get());
        }
        call_parameters.push_boolean(isPinned);

        try {
            // The reply is assigned but not read. Only a thrown exception changes the outcome
            // here.
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "ScheduleAtTime", 1);
        } catch (ToiException e) {
            // Code 603 becomes ToiInvalidArgumentException and 604 becomes
            // ToiInvalidPreconditionException. Any other code is wrapped in the unchecked
            // UndeclaredThrowableException, so it propagates without being declared.
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Uses the same wrapper-then-request order as scheduleAtTime. Here the target is an EPG
     * content id, and the request may add alternative condition groups and a safety margin.
     */
    public IToiAsynchronousResultOperation<ToiScheduleResult> scheduleFromEpg(IToiAsynchronousResultOperationListener<ToiScheduleResult> listener, ToiEpgScheduleParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        IToiAsynchronousResultOperation<ToiScheduleResult> ret = null;
        ToiOperationManager om = getOperationManager();
        // Result handling matches scheduleAtTime: OP_RESULT_SCHEDULE is read through
        // getScheduleResult, and every other code yields null.
        ret = new ToiAsynchronousResultOperation<ToiScheduleResult>(om, listener) {
            @Override
            protected ToiScheduleResult readResult(int opResult) {
                switch (opResult) {
                    case OP_RESULT_SCHEDULE:
                        try {
                            return getScheduleResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return null;
            }
        };
        // Throws ToiInvalidArgumentException or ToiInvalidPreconditionException straight to the
        // caller, with no wrapper returned.
        scheduleFromEpg(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiInvalidPreconditionException
     * */
    protected void scheduleFromEpg(int id, ToiEpgScheduleParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Request layout: id and epgContentId, then alternativeConditions, prePadding, postPadding
        // and safetyMargin. Each optional field closes with its own presence flag.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        call_parameters.push_String(parameters.epgContentId);
        // alternativeConditions is a list of condition lists. Each condition's restriction list
        // and each inner list closes with its own count, and the whole block closes with the outer
        // count and then the flag.
        boolean isPinned = parameters.alternativeConditions.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.alternativeConditions.get().size(); i++) {
                List<ToiCondition> condition_list = parameters.alternativeConditions.get().get(i);
                for (int j = 0; j < condition_list.size(); j++) {
                    ToiCondition condition = condition_list.get(j);
                    // A condition is sent as its id, then its restrictions, then the restriction
                    // count. Readers therefore pop the count first and the id last.
                    call_parameters.push_String(condition.id);
                    for (int k = 0; k < condition.restrictions.size(); k++) {
                        ToiRestriction restriction = condition.restrictions.get(k);
                        // Each restriction sends six optional fields in the fixed order exists,
                        // min, max, equals, like, invert, each as value then flag.
                        // getSeriesInfoResult pops them as invert, like, equals, max, min, exists,
                        // so changing the order on one side alone breaks decoding.
                        boolean isPinned2 = restriction.exists.isPresent();
                        if (isPinned2) {
                            call_parameters.push_boolean(restriction.exists.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                        isPinned2 = restriction.min.isPresent();
                        if (isPinned2) {
                            call_parameters.push_int(restriction.min.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                        isPinned2 = restriction.max.isPresent();
                        if (isPinned2) {
                            call_parameters.push_int(restriction.max.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                        isPinned2 = restriction.equals.isPresent();
                        if (isPinned2) {
                            call_parameters.push_String(restriction.equals.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                        isPinned2 = restriction.like.isPresent();
                        if (isPinned2) {
                            call_parameters.push_String(restriction.like.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                        isPinned2 = restriction.invert.isPresent();
                        if (isPinned2) {
                            call_parameters.push_boolean(restriction.invert.get());
                        }
                        call_parameters.push_boolean(isPinned2);
                    }
                    call_parameters.push_int(condition.restrictions.size());
                }
                call_parameters.push_int(condition_list.size());
            }
            // Example: one group holding one condition with one restriction whose only set field
            // is min 3 pushes condId, false, 3, true, false, false, false, false, 1, 1, 1, true
            // after epgContentId.
            call_parameters.push_int(parameters.alternativeConditions.get().size());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.prePadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.prePadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.postPadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.postPadding.get());
        }
        call_parameters.push_boolean(isPinned);
        // safetyMargin is optional in this request, but the reply readers pop it as a plain int.
        isPinned = parameters.safetyMargin.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.safetyMargin.get());
        }
        call_parameters.push_boolean(isPinned);
        try {
            // Error mapping is the same as for ScheduleAtTime: 603 and 604 become typed
            // exceptions, and other codes are wrapped unchecked.
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "ScheduleFromEpg", 2);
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
     * Changes an existing recording named by recordingId. Every other field is optional and is
     * sent only when present. The result is read like a new schedule.
     */
    public IToiAsynchronousResultOperation<ToiScheduleResult> updateSchedule(IToiAsynchronousResultOperationListener<ToiScheduleResult> listener, ToiScheduleUpdateParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        IToiAsynchronousResultOperation<ToiScheduleResult> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<ToiScheduleResult>(om, listener) {
            @Override
            protected ToiScheduleResult readResult(int opResult) {
                switch (opResult) {
                    case OP_RESULT_SCHEDULE:
                        try {
                            return getScheduleResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return null;
            }
        };
        updateSchedule(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiInvalidPreconditionException
     * */
    protected void updateSchedule(int id, ToiScheduleUpdateParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Request layout: id and recordingId, then optional schedules, prePadding, postPadding and
        // safetyMargin, each closed by a flag.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        call_parameters.push_String(parameters.recordingId);
        // Unlike scheduleAtTime, the schedule list itself is optional here. Absent sends only
        // false, while an empty list sends 0 then true, so the receiver can tell them apart.
        boolean isPinned = parameters.schedules.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.schedules.get().size(); i++) {
                ToiSchedule child = parameters.schedules.get().get(i);
                call_parameters.push_String(child.url);
                call_parameters.push_long(child.range.start);
                call_parameters.push_int(child.range.duration);
            }
            call_parameters.push_int(parameters.schedules.get().size());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.prePadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.prePadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.postPadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.postPadding.get());
        }
        call_parameters.push_boolean(isPinned);
        // safetyMargin is the last field pushed, so it is the first one a reader popping from the
        // end would meet.
        isPinned = parameters.safetyMargin.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.safetyMargin.get());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "UpdateSchedule", 3);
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
     * Creates a series driven by a time trigger. The payload is a list of ToiSeriesInfo, fetched
     * through getSeriesInfoResult when the operation reports OP_RESULT_SERIES_INFO.
     */
    public IToiAsynchronousResultOperation<List<ToiSeriesInfo>> scheduleTimeTriggeredSeries(IToiAsynchronousResultOperationListener<List<ToiSeriesInfo>> listener, ToiTimeTriggeredSeriesParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        IToiAsynchronousResultOperation<List<ToiSeriesInfo>> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<List<ToiSeriesInfo>>(om, listener) {
            @Override
            protected List<ToiSeriesInfo> readResult(int opResult) {
                // The fallback is an empty list rather than null, returned for any other result
                // code or a failed fetch.
                List<ToiSeriesInfo> result = new ArrayList<ToiSeriesInfo>();
                switch (opResult) {
                    case OP_RESULT_SERIES_INFO:
                        try {
                            return getSeriesInfoResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return result;
            }
        };
        scheduleTimeTriggeredSeries(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiInvalidPreconditionException
     * */
    protected void scheduleTimeTriggeredSeries(int id, ToiTimeTriggeredSeriesParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Request layout: id, then the trigger's mandatory url, firstStart and duration, then
        // optional recurrenceMask, occurrenceCount, prePadding, postPadding and properties.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        call_parameters.push_String(parameters.trigger.url);
        call_parameters.push_long(parameters.trigger.firstStart);
        call_parameters.push_int(parameters.trigger.duration);
        // recurrenceMask is sent as a plain int. The ToiRecurrence constants are single bits, so
        // Monday (0x1) OR Friday (0x10) gives 0x11.
        boolean isPinned = parameters.trigger.recurrenceMask.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.trigger.recurrenceMask.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.trigger.occurrenceCount.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.trigger.occurrenceCount.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.prePadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.prePadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.postPadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.postPadding.get());
        }
        call_parameters.push_boolean(isPinned);
        // Properties go out as id, value pairs, then the count, then true. Example: one property
        // (k, v) pushes k, v, 1, true, and absent pushes false alone.
        isPinned = parameters.properties.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.properties.get().size(); i++) {
                ToiProperty child = parameters.properties.get().get(i);
                call_parameters.push_String(child.id);
                call_parameters.push_String(child.value);
            }
            call_parameters.push_int(parameters.properties.get().size());
        }
        call_parameters.push_boolean(isPinned);
        try {
            // The reply is ignored. The series list arrives later through the operation's
            // readResult.
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "ScheduleTimeTriggeredSeries", 4);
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
     * Creates a series triggered by EPG conditions. It uses the same series result handling as
     * scheduleTimeTriggeredSeries.
     */
    public IToiAsynchronousResultOperation<List<ToiSeriesInfo>> scheduleEpgTriggeredSeries(IToiAsynchronousResultOperationListener<List<ToiSeriesInfo>> listener, ToiEpgTriggeredSeriesParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        IToiAsynchronousResultOperation<List<ToiSeriesInfo>> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<List<ToiSeriesInfo>>(om, listener) {
            @Override
            protected List<ToiSeriesInfo> readResult(int opResult) {
                List<ToiSeriesInfo> result = new ArrayList<ToiSeriesInfo>();
                switch (opResult) {
                    case OP_RESULT_SERIES_INFO:
                        try {
                            return getSeriesInfoResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return result;
            }
        };
        scheduleEpgTriggeredSeries(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiInvalidPreconditionException
     * */
    protected void scheduleEpgTriggeredSeries(int id, ToiEpgTriggeredSeriesParameters parameters) throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Request layout: id, the mandatory seriesConditions groups and their count, then optional
        // episodeDefinitionPropertyIds, prePadding, postPadding, safetyMargin and properties.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        // seriesConditions is mandatory, so the outer count is pushed with no flag, and an empty
        // list sends 0. Inner lists and restrictions use the same encoding as
        // alternativeConditions in scheduleFromEpg.
        for (int i = 0; i < parameters.trigger.seriesConditions.size(); i++) {
            List<ToiCondition> condition_list = parameters.trigger.seriesConditions.get(i);
            for (int j = 0; j < condition_list.size(); j++) {
                ToiCondition condition = condition_list.get(j);
                call_parameters.push_String(condition.id);
                for (int k = 0; k < condition.restrictions.size(); k++) {
                    ToiRestriction restriction = condition.restrictions.get(k);
                    // The restriction field order here must stay identical to scheduleFromEpg and
                    // searchRecordings, because the same reader order decodes conditions coming
                    // back in series replies.
                    boolean isPinned = restriction.exists.isPresent();
                    if (isPinned) {
                        call_parameters.push_boolean(restriction.exists.get());
                    }
                    call_parameters.push_boolean(isPinned);
                    isPinned = restriction.min.isPresent();
                    if (isPinned) {
                        call_parameters.push_int(restriction.min.get());
                    }
                    call_parameters.push_boolean(isPinned);
                    isPinned = restriction.max.isPresent();
                    if (isPinned) {
                        call_parameters.push_int(restriction.max.get());
                    }
                    call_parameters.push_boolean(isPinned);
                    isPinned = restriction.equals.isPresent();
                    if (isPinned) {
                        call_parameters.push_String(restriction.equals.get());
                    }
                    call_parameters.push_boolean(isPinned);
                    isPinned = restriction.like.isPresent();
                    if (isPinned) {
                        call_parameters.push_String(restriction.like.get());
                    }
                    call_parameters.push_boolean(isPinned);
                    isPinned = restriction.invert.isPresent();
                    if (isPinned) {
                        call_parameters.push_boolean(restriction.invert.get());
                    }
                    call_parameters.push_boolean(isPinned);
                }
                call_parameters.push_int(condition.restrictions.size());
            }
            call_parameters.push_int(condition_list.size());
        }
        call_parameters.push_int(parameters.trigger.seriesConditions.size());
        // Pushed after the conditions block. getSeriesInfoResult pops the episode-id flag before
        // the condition count, which matches this order in reverse.
        boolean isPinned = parameters.trigger.episodeDefinitionPropertyIds.isPresent();
        if (isPinned) {
            for (int j = 0; j < parameters.trigger.episodeDefinitionPropertyIds.get().size(); j++) {
                String child = parameters.trigger.episodeDefinitionPropertyIds.get().get(j);
                call_parameters.push_String(child);
            }
            call_parameters.push_int(parameters.trigger.episodeDefinitionPropertyIds.get().size());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.prePadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.prePadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.postPadding.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.postPadding.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.safetyMargin.isPresent();
        if (isPinned) {
            call_parameters.push_int(parameters.safetyMargin.get());
        }
        call_parameters.push_boolean(isPinned);
        // properties is the last block, so its flag ends the request.
        isPinned = parameters.properties.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.properties.get().size(); i++) {
                ToiProperty child = parameters.properties.get().get(i);
                call_parameters.push_String(child.id);
                call_parameters.push_String(child.value);
            }
            call_parameters.push_int(parameters.properties.get().size());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "ScheduleEpgTriggeredSeries", 5);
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
     * Operations without a payload use a plain ToiAsynchronousOperation. It has no readResult
     * override, and nothing is fetched back by id.
     */
    public IToiAsynchronousOperation setProperties(IToiAsynchronousOperationListener listener, List<String> recordings, List<ToiProperty> properties) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        setProperties(ret.getId(), recordings, properties);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void setProperties(int id, List<String> recordings, List<ToiProperty> properties) throws ToiInvalidArgumentException {
        // Request layout: id, recording ids and their count, then property pairs and their count.
        // Example: recordings [r1, r2] and properties [(k, v)] push id, r1, r2, 2, k, v, 1.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        // Both lists are mandatory. A null list throws NullPointerException from size() before any
        // remote call is made.
        for (int i = 0; i < recordings.size(); i++) {
            String child = recordings.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(recordings.size());
        for (int i = 0; i < properties.size(); i++) {
            ToiProperty child = properties.get(i);
            call_parameters.push_String(child.id);
            call_parameters.push_String(child.value);
        }
        call_parameters.push_int(properties.size());
        try {
            // Only 603 is mapped to a typed exception here. 604, like any other code, ends up
            // inside UndeclaredThrowableException.
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "SetProperties", 6);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Removes properties by id from the listed recordings. It uses the same wrapper-then-request
     * order as setProperties.
     */
    public IToiAsynchronousOperation removeProperties(IToiAsynchronousOperationListener listener, List<String> recordings, List<String> property_ids) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        removeProperties(ret.getId(), recordings, property_ids);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void removeProperties(int id, List<String> recordings, List<String> property_ids) throws ToiInvalidArgumentException {
        // Request layout: id, recording ids and their count, then property ids and their count.
        // Both lists are plain strings.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        for (int i = 0; i < recordings.size(); i++) {
            String child = recordings.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(recordings.size());
        for (int i = 0; i < property_ids.size(); i++) {
            String child = property_ids.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(property_ids.size());
        try {
            // Nothing is read from the reply. Completion is reported through the operation object.
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "RemoveProperties", 7);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Sets properties on one series identified by series_id. The series id is a single string, not
     * a list.
     */
    public IToiAsynchronousOperation setSeriesProperties(IToiAsynchronousOperationListener listener, String series_id, List<ToiProperty> properties) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        setSeriesProperties(ret.getId(), series_id, properties);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void setSeriesProperties(int id, String series_id, List<ToiProperty> properties) throws ToiInvalidArgumentException {
        // Request layout: id, series_id, property pairs (id then value), then the property count.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        call_parameters.push_String(series_id);
        for (int i = 0; i < properties.size(); i++) {
            ToiProperty child = properties.get(i);
            call_parameters.push_String(child.id);
            call_parameters.push_String(child.value);
        }
        call_parameters.push_int(properties.size());
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "SetSeriesProperties", 8);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Removes properties by id from one series. It follows the same sequence as
     * setSeriesProperties.
     */
    public IToiAsynchronousOperation removeSeriesProperties(IToiAsynchronousOperationListener listener, String series_id, List<String> property_ids) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        removeSeriesProperties(ret.getId(), series_id, property_ids);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void removeSeriesProperties(int id, String series_id, List<String> property_ids) throws ToiInvalidArgumentException {
        // Request layout: id, series_id, property ids, then their count.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        call_parameters.push_String(series_id);
        for (int i = 0; i < property_ids.size(); i++) {
            String child = property_ids.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(property_ids.size());
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "RemoveSeriesProperties", 9);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Fetches recordings by id. The payload is read through getRecordingInfoResult when the
     * operation reports OP_RESULT_RECORDING_INFO.
     */
    public IToiAsynchronousResultOperation<List<ToiRecordingInfo>> getRecordings(IToiAsynchronousResultOperationListener<List<ToiRecordingInfo>> listener, ToiRecordingsParameters parameters) throws ToiInvalidArgumentException {
        IToiAsynchronousResultOperation<List<ToiRecordingInfo>> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<List<ToiRecordingInfo>>(om, listener) {
            @Override
            protected List<ToiRecordingInfo> readResult(int opResult) {
                // Returned unchanged for other result codes or a failed fetch, so the listener
                // sees an empty list rather than null.
                List<ToiRecordingInfo> result = new ArrayList<ToiRecordingInfo>();
                switch (opResult) {
                    case OP_RESULT_RECORDING_INFO:
                        try {
                            return getRecordingInfoResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return result;
            }
        };
        getRecordings(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void getRecordings(int id, ToiRecordingsParameters parameters) throws ToiInvalidArgumentException {
        // Request layout: id, the requested recording ids, then their count. recordingIds is
        // mandatory.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        for (int i = 0; i < parameters.recordingIds.size(); i++) {
            String child = parameters.recordingIds.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(parameters.recordingIds.size());
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "GetRecordings", 10);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Fetches series records. The payload is decoded by getSeriesInfoResult.
     */
    public IToiAsynchronousResultOperation<List<ToiSeriesInfo>> getSeries(IToiAsynchronousResultOperationListener<List<ToiSeriesInfo>> listener, ToiSeriesParameters parameters) throws ToiInvalidArgumentException {
        IToiAsynchronousResultOperation<List<ToiSeriesInfo>> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<List<ToiSeriesInfo>>(om, listener) {
            @Override
            protected List<ToiSeriesInfo> readResult(int opResult) {
                List<ToiSeriesInfo> result = new ArrayList<ToiSeriesInfo>();
                switch (opResult) {
                    case OP_RESULT_SERIES_INFO:
                        try {
                            return getSeriesInfoResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return result;
            }
        };
        getSeries(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void getSeries(int id, ToiSeriesParameters parameters) throws ToiInvalidArgumentException {
        // Request layout: id, then the optional series id list.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        // An absent seriesIds sends only false. An empty list sends 0 then true, so the two cases
        // reach the remote side differently.
        boolean isPinned = parameters.seriesIds.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.seriesIds.get().size(); i++) {
                String child = parameters.seriesIds.get().get(i);
                call_parameters.push_String(child);
            }
            call_parameters.push_int(parameters.seriesIds.get().size());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "GetSeries", 11);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unschedules the listed recordings. It is a completion-only operation with no payload.
     */
    public IToiAsynchronousOperation unscheduleRecordings(IToiAsynchronousOperationListener listener, ToiUnscheduleRecordingsParameters parameters) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        unscheduleRecordings(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void unscheduleRecordings(int id, ToiUnscheduleRecordingsParameters parameters) throws ToiInvalidArgumentException {
        // Request layout: id, recording ids and their count, then the optional
        // allowEpisodeRescheduling flag.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        for (int i = 0; i < parameters.recordings.size(); i++) {
            String child = parameters.recordings.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(parameters.recordings.size());
        // Optional.of(false) pushes false then true, while empty pushes false alone. Only the
        // trailing flag tells a reader which case it has.
        boolean isPinned = parameters.allowEpisodeRescheduling.isPresent();
        if (isPinned) {
            call_parameters.push_boolean(parameters.allowEpisodeRescheduling.get());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "UnscheduleRecordings", 12);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unschedules whole series. Two optional booleans travel with the id list.
     */
    public IToiAsynchronousOperation unscheduleSeries(IToiAsynchronousOperationListener listener, ToiUnscheduleSeriesParameters parameters) throws ToiInvalidArgumentException {
        IToiAsynchronousOperation ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousOperation(om, listener);
        unscheduleSeries(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void unscheduleSeries(int id, ToiUnscheduleSeriesParameters parameters) throws ToiInvalidArgumentException {
        // Request layout: id, series ids and their count, then unscheduleActiveRecordings and
        // keepScheduledRecordings, each as value then flag.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        for (int i = 0; i < parameters.series.size(); i++) {
            String child = parameters.series.get(i);
            call_parameters.push_String(child);
        }
        call_parameters.push_int(parameters.series.size());
        boolean isPinned = parameters.unscheduleActiveRecordings.isPresent();
        if (isPinned) {
            call_parameters.push_boolean(parameters.unscheduleActiveRecordings.get());
        }
        call_parameters.push_boolean(isPinned);
        // Pushed after unscheduleActiveRecordings, so a reader popping from the end meets this
        // flag first.
        isPinned = parameters.keepScheduledRecordings.isPresent();
        if (isPinned) {
            call_parameters.push_boolean(parameters.keepScheduledRecordings.get());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "UnscheduleSeries", 13);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Searches recordings by optional filters. The payload is decoded by getRecordingInfoResult,
     * like getRecordings.
     */
    public IToiAsynchronousResultOperation<List<ToiRecordingInfo>> searchRecordings(IToiAsynchronousResultOperationListener<List<ToiRecordingInfo>> listener, ToiSearchParameters parameters) throws ToiInvalidArgumentException {
        IToiAsynchronousResultOperation<List<ToiRecordingInfo>> ret = null;
        ToiOperationManager om = getOperationManager();
        ret = new ToiAsynchronousResultOperation<List<ToiRecordingInfo>>(om, listener) {
            @Override
            protected List<ToiRecordingInfo> readResult(int opResult) {
                List<ToiRecordingInfo> result = new ArrayList<ToiRecordingInfo>();
                switch (opResult) {
                    case OP_RESULT_RECORDING_INFO:
                        try {
                            return getRecordingInfoResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                            break;
                        }
                }
                return result;
            }
        };
        searchRecordings(ret.getId(), parameters);
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void searchRecordings(int id, ToiSearchParameters parameters) throws ToiInvalidArgumentException {
        // Every filter is optional and is sent in this fixed order as value then flag. An empty
        // ToiSearchParameters sends id followed by nine false flags.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        boolean isPinned = parameters.hasConflicts.isPresent();
        if (isPinned) {
            call_parameters.push_boolean(parameters.hasConflicts.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.states.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.states.get().size(); i++) {
                // States go out as their getValue codes (0 to 4), followed by the count.
                ToiRecordingState child = parameters.states.get().get(i);
                call_parameters.push_int(child.getValue());
            }
            call_parameters.push_int(parameters.states.get().size());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.hasRecordedContent.isPresent();
        if (isPinned) {
            call_parameters.push_boolean(parameters.hasRecordedContent.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.url.isPresent();
        if (isPinned) {
            call_parameters.push_String(parameters.url.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.timeRange.isPresent();
        if (isPinned) {
            // The time range travels as start (long) then duration (int) under a single presence
            // flag.
            call_parameters.push_long(parameters.timeRange.get().start);
            call_parameters.push_int(parameters.timeRange.get().duration);
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.epgContentId.isPresent();
        if (isPinned) {
            call_parameters.push_String(parameters.epgContentId.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.seriesId.isPresent();
        if (isPinned) {
            call_parameters.push_String(parameters.seriesId.get());
        }
        call_parameters.push_boolean(isPinned);
        isPinned = parameters.propertyConditions.isPresent();
        if (isPinned) {
            // propertyConditions is a flat list, not groups as in the scheduling requests. Each
            // condition sends its id, its restrictions and the restriction count, and the list
            // count and flag close the block.
            for (int i = 0; i < parameters.propertyConditions.get().size(); i++) {
                ToiCondition child = parameters.propertyConditions.get().get(i);
                call_parameters.push_String(child.id);
                for (int j = 0; j < child.restrictions.size(); j++) {
                    ToiRestriction subChild = child.restrictions.get(j);
                    boolean isPinned2 = subChild.exists.isPresent();
                    if (isPinned2) {
                        call_parameters.push_boolean(subChild.exists.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                    isPinned2 = subChild.min.isPresent();
                    if (isPinned2) {
                        call_parameters.push_int(subChild.min.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                    isPinned2 = subChild.max.isPresent();
                    if (isPinned2) {
                        call_parameters.push_int(subChild.max.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                    isPinned2 = subChild.equals.isPresent();
                    if (isPinned2) {
                        call_parameters.push_String(subChild.equals.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                    isPinned2 = subChild.like.isPresent();
                    if (isPinned2) {
                        call_parameters.push_String(subChild.like.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                    isPinned2 = subChild.invert.isPresent();
                    if (isPinned2) {
                        call_parameters.push_boolean(subChild.invert.get());
                    }
                    call_parameters.push_boolean(isPinned2);
                }
                call_parameters.push_int(child.restrictions.size());
            }
            call_parameters.push_int(parameters.propertyConditions.get().size());
        }
        call_parameters.push_boolean(isPinned);
        // Requested property ids go out as strings, then their count and the flag, ending the
        // request.
        isPinned = parameters.requestedProperties.isPresent();
        if (isPinned) {
            for (int i = 0; i < parameters.requestedProperties.get().size(); i++) {
                String child = parameters.requestedProperties.get().get(i);
                call_parameters.push_String(child);
            }
            call_parameters.push_int(parameters.requestedProperties.get().size());
        }
        call_parameters.push_boolean(isPinned);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "SearchRecordings", 14);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiNoDataException
     * */
    protected ToiScheduleResult getScheduleResult(int id) throws ToiInvalidArgumentException, ToiNoDataException {
        // Fetches the single recording record produced by a schedule operation with this id.
        // Returns null when the call fails with a code other than 603 or 605, or when decoding
        // throws.
        ToiScheduleResult ret = null;
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "GetScheduleResult", 15, 100000);
        } catch (ToiException e) {
            // Cleared so that the decode step is skipped. Codes 603 and 605 are rethrown as typed
            // exceptions, and other codes fall through to the null return.
            call_parameters = null;
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (call_parameters != null) {
            try {
                // Fields come back in the reverse order of the record layout
                ToiScheduleResult result = new ToiScheduleResult();
                ToiRecordingInfo child = new ToiRecordingInfo();
                List<ToiScheduleInfo> child_child2;
                List<ToiProperty> child_child3;
                int i, len;
                // Pop order: properties (count, then value before id for each pair),
                // recordedContentId and seriesId (flag, then value), safetyMargin, postPadding,
                // prePadding, schedules, hasRecordedContent, state, conflicts and recordingId.
                len = call_parameters.pop_int();
                for (i = 0; i < len; i++) {
                    ToiProperty child_child_data = new ToiProperty();
                    child_child_data.value = call_parameters.pop_String();
                    child_child_data.id = call_parameters.pop_String();
                    // Appended to the list a new ToiRecordingInfo already holds, which starts
                    // empty.
                    child.properties.add(child_child_data);
                }
                boolean isPinned = call_parameters.pop_boolean();
                if (isPinned) {
                    child.recordedContentId = Optional.of(call_parameters.pop_String());
                }
                isPinned = call_parameters.pop_boolean();
                if (isPinned) {
                    child.seriesId = Optional.of(call_parameters.pop_String());
                }
                // The three margins arrive as plain ints with no flag, although they are optional
                // in the requests.
                child.safetyMargin = call_parameters.pop_int();
                child.postPadding = call_parameters.pop_int();
                child.prePadding = call_parameters.pop_int();
                child_child2 = new ArrayList<>();
                len = call_parameters.pop_int();
                for (i = 0; i < len; i++) {
                    ToiScheduleInfo child_child_data = new ToiScheduleInfo();
                    // Each schedule entry pops its optional epgContentId, then duration, start and
                    // url. That is the reverse of the url, start, duration order used when a
                    // schedule is pushed.
                    isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        child_child_data.epgContentId = Optional.of(call_parameters.pop_String());
                    }
                    child_child_data.range.duration = call_parameters.pop_int();
                    child_child_data.range.start = call_parameters.pop_long();
                    child_child_data.url = call_parameters.pop_String();
                    child.schedules.add(child_child_data);
                }
                child.hasRecordedContent = call_parameters.pop_boolean();
                try {
                    // An unknown state code makes toEnum throw. The exception is caught here, so
                    // decoding continues and state stays null.
                    child.state = ToiRecordingState.toEnum(call_parameters.pop_int());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                child_child3 = new ArrayList<>();
                len = call_parameters.pop_int();
                for (i = 0; i < len; i++) {
                    // Conflicts are plain strings, with the count popped before them.
                    child.conflicts.add(call_parameters.pop_String());
                }
                // recordingId is the last value in the record.
                child.recordingId = call_parameters.pop_String();
                result.scheduledRecording = child;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiNoDataException
     * */
    protected List<ToiRecordingInfo> getRecordingInfoResult(int id) throws ToiInvalidArgumentException, ToiNoDataException {
        // Fetches the recordings produced by a getRecordings or searchRecordings operation with
        // this id. Other failure codes and decode errors give an empty list, never null.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "GetRecordingInfoResult", 16, 100000);
        } catch (ToiException e) {
            call_parameters = null;
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }
        List<ToiRecordingInfo> result = new ArrayList<ToiRecordingInfo>();
        JSONObject json = new JSONObject();
        if (call_parameters != null) {
            try {
                result = new ArrayList<ToiRecordingInfo>();
                List<String> child_child;
                List<ToiScheduleInfo> child_child2;
                List<ToiProperty> child_child3;
                int i, len;
                // The outer count comes first, then each record in the layout getScheduleResult
                // reads. Here each record gets fresh lists assigned instead of appended.
                len = call_parameters.pop_int();
                for (i = 0; i < len; i++) {
                    ToiRecordingInfo child = new ToiRecordingInfo();
                    child_child3 = new ArrayList<>();
                    // h and len_h are reused for all three inner lists of a record, and each is
                    // reset by the next pop_int.
                    int h, len_h;
                    len_h = call_parameters.pop_int();
                    for (h = 0; h < len_h; h++) {
                        ToiProperty child_child3_data = new ToiProperty();
                        child_child3_data.value = call_parameters.pop_String();
                        child_child3_data.id = call_parameters.pop_String();
                        child_child3.add(child_child3_data);
                    }
                    child.properties = child_child3;
                    boolean isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        child.recordedContentId = Optional.of(call_parameters.pop_String());
                    }
                    isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        child.seriesId = Optional.of(call_parameters.pop_String());
                    }
                    child.safetyMargin = call_parameters.pop_int();
                    child.postPadding = call_parameters.pop_int();
                    child.prePadding = call_parameters.pop_int();
                    child_child2 = new ArrayList<>();
                    len_h = call_parameters.pop_int();
                    for (h = 0; h < len_h; h++) {
                        ToiScheduleInfo child_child2_data = new ToiScheduleInfo();
                        isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child2_data.epgContentId = Optional.of(call_parameters.pop_String());
                        }
                        child_child2_data.range.duration = call_parameters.pop_int();
                        child_child2_data.range.start = call_parameters.pop_long();
                        child_child2_data.url = call_parameters.pop_String();
                        child_child2.add(child_child2_data);
                    }
                    child.schedules = child_child2;
                    child.hasRecordedContent = call_parameters.pop_boolean();
                    try {
                        // As in getScheduleResult, an unknown state leaves state null without
                        // aborting the record.
                        child.state = ToiRecordingState.toEnum(call_parameters.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    child_child = new ArrayList<>();
                    len_h = call_parameters.pop_int();
                    for (h = 0; h < len_h; h++) {
                        child_child.add(call_parameters.pop_String());
                    }
                    child.conflicts = child_child;
                    child.recordingId = call_parameters.pop_String();
                    // Records are added in the order they are popped.
                    result.add(child);
                }
                Gson gson = new Gson();
                json.put("recordings", new JSONArray(gson.toJsonTree(result).getAsJsonArray().toString()));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = new ArrayList<ToiRecordingInfo>();
            }
        }
        return result;
    }

    /*
     * @exception ToiInvalidArgumentException
     * @exception ToiNoDataException
     * */
    protected List<ToiSeriesInfo> getSeriesInfoResult(int id) throws ToiInvalidArgumentException, ToiNoDataException {
        // Fetches the series records produced by a series operation with this id. It decodes
        // nested recordings and optional triggers, and returns an empty list on other failure
        // codes or decode errors.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(id);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "GetSeriesInfoResult", 17, 100000);
        } catch (ToiException e) {
            call_parameters = null;
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }
        List<ToiSeriesInfo> result = new ArrayList<ToiSeriesInfo>();
        JSONObject json = new JSONObject();
        if (call_parameters != null) {
            try {
                result = new ArrayList<ToiSeriesInfo>();
                List<ToiRecordingInfo> child_child3_child;
                List<ToiCondition> child_child2_child_child;
                List<ToiProperty> child_child3;
                List<String> child_child2_child;
                List<List<ToiCondition>> child_child2;
                List<ToiProperty> child_child;
                List<ToiRestriction> child_child_data_data_data_data_data_data_child_child;
                List<ToiScheduleInfo> child_child3_child_child;
                List<String> child_child3_child_child_child;
                int i, len, h, len_h, j, len_j;
                // Series pop order: properties, five ints, recordings, the optional matched
                // timestamp, the optional EPG trigger, the optional time trigger, then seriesId.
                len = call_parameters.pop_int();
                for (i = 0; i < len; i++) {
                    ToiSeriesInfo child = new ToiSeriesInfo();
                    child_child = new ArrayList<>();
                    len_h = call_parameters.pop_int();
                    for (h = 0; h < len_h; h++) {
                        ToiProperty child_child_data = new ToiProperty();
                        child_child_data.value = call_parameters.pop_String();
                        child_child_data.id = call_parameters.pop_String();
                        child_child.add(child_child_data);
                    }
                    child.properties = child_child;
                    // The five ints pop as safetyMargin, postPadding, prePadding,
                    // failedRecordingsCount, completedRecordingsCount.
                    child.safetyMargin = call_parameters.pop_int();
                    child.postPadding = call_parameters.pop_int();
                    child.prePadding = call_parameters.pop_int();
                    child.failedRecordingsCount = call_parameters.pop_int();
                    child.completedRecordingsCount = call_parameters.pop_int();
                    child_child3_child = new ArrayList<>();
                    len_h = call_parameters.pop_int();
                    // Each nested recording repeats the ToiRecordingInfo layout read by
                    // getRecordingInfoResult. j and len_j are the inner counters, since h drives
                    // this loop.
                    for (h = 0; h < len_h; h++) {
                        ToiRecordingInfo child_child3_child_data = new ToiRecordingInfo();
                        child_child3 = new ArrayList<>();
                        len_j = call_parameters.pop_int();
                        for (j = 0; j < len_j; j++) {
                            ToiProperty child_child3_child_data_data = new ToiProperty();
                            child_child3_child_data_data.value = call_parameters.pop_String();
                            child_child3_child_data_data.id = call_parameters.pop_String();
                            child_child3.add(child_child3_child_data_data);
                        }
                        child_child3_child_data.properties = child_child3;
                        boolean isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child3_child_data.recordedContentId = Optional.of(call_parameters.pop_String());
                        }
                        isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child3_child_data.seriesId = Optional.of(call_parameters.pop_String());
                        }
                        child_child3_child_data.safetyMargin = call_parameters.pop_int();
                        child_child3_child_data.postPadding = call_parameters.pop_int();
                        child_child3_child_data.prePadding = call_parameters.pop_int();
                        child_child3_child_child = new ArrayList<>();
                        len_j = call_parameters.pop_int();
                        for (j = 0; j < len_j; j++) {
                            ToiScheduleInfo child_child3_child_child_data = new ToiScheduleInfo();
                            isPinned = call_parameters.pop_boolean();
                            if (isPinned) {
                                child_child3_child_child_data.epgContentId = Optional.of(call_parameters.pop_String());
                            }
                            child_child3_child_child_data.range.duration = call_parameters.pop_int();
                            child_child3_child_child_data.range.start = call_parameters.pop_long();
                            child_child3_child_child_data.url = call_parameters.pop_String();
                            child_child3_child_child.add(child_child3_child_child_data);
                        }
                        child_child3_child_data.schedules = child_child3_child_child;
                        child_child3_child_data.hasRecordedContent = call_parameters.pop_boolean();
                        try {
                            child_child3_child_data.state = ToiRecordingState.toEnum(call_parameters.pop_int());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        child_child3_child_child_child = new ArrayList<>();
                        len_j = call_parameters.pop_int();
                        for (j = 0; j < len_j; j++) {
                            child_child3_child_child_child.add(call_parameters.pop_String());
                        }
                        child_child3_child_data.conflicts = child_child3_child_child_child;
                        child_child3_child_data.recordingId = call_parameters.pop_String();
                        child_child3_child.add(child_child3_child_data);
                    }
                    child.recordings = child_child3_child;
                    // The timestamp is a long, popped after its flag.
                    boolean isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        child.seriesConditionsMatchedTimestamp = Optional.of(call_parameters.pop_long());
                    }
                    // EPG trigger: its flag, then its optional episodeDefinitionPropertyIds, then
                    // the condition groups. This is the reverse of the push order in
                    // scheduleEpgTriggeredSeries.
                    isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        ToiEpgTrigger child_child_data = new ToiEpgTrigger();
                        // isPinned is reused for nested flags. Each later check assigns it from a
                        // fresh pop before use, so the outer value is not needed again.
                        isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child2_child = new ArrayList<>();
                            len_h = call_parameters.pop_int();
                            for (h = 0; h < len_h; h++) {
                                child_child2_child.add(call_parameters.pop_String());
                            }
                            child_child_data.episodeDefinitionPropertyIds = Optional.of(child_child2_child);
                        }
                        child_child2 = new ArrayList<>();
                        len_h = call_parameters.pop_int();
                        for (h = 0; h < len_h; h++) {
                            child_child2_child_child = new ArrayList<>();
                            len_j = call_parameters.pop_int();
                            for (j = 0; j < len_j; j++) {
                                ToiCondition child_child2_child_data = new ToiCondition();
                                child_child_data_data_data_data_data_data_child_child = new ArrayList<>();
                                int k, len_k;
                                // Each condition pops its restriction count first and its id last,
                                // matching the id-first push order.
                                len_k = call_parameters.pop_int();
                                for (k = 0; k < len_k; k++) {
                                    ToiRestriction child_child_data_data_data_data_data_data_child_child_data = new ToiRestriction();
                                    // Restriction fields pop as invert, like, equals, max, min,
                                    // exists. Example: a restriction sent with only min 3 pops
                                    // false, false, false, false, then true and 3, then false.
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.invert = Optional.of(call_parameters.pop_boolean());
                                    }
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.like = Optional.of(call_parameters.pop_String());
                                    }
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.equals = Optional.of(call_parameters.pop_String());
                                    }
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.max = Optional.of(call_parameters.pop_int());
                                    }
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.min = Optional.of(call_parameters.pop_int());
                                    }
                                    isPinned = call_parameters.pop_boolean();
                                    if (isPinned) {
                                        child_child_data_data_data_data_data_data_child_child_data.exists = Optional.of(call_parameters.pop_boolean());
                                    }
                                    child_child_data_data_data_data_data_data_child_child.add(child_child_data_data_data_data_data_data_child_child_data);
                                }
                                child_child2_child_data.restrictions = child_child_data_data_data_data_data_data_child_child;
                                child_child2_child_data.id = call_parameters.pop_String();
                                child_child2_child_child.add(child_child2_child_data);
                            }
                            child_child2.add(child_child2_child_child);
                        }
                        child_child_data.seriesConditions = child_child2;
                        child.epgTrigger = Optional.of(child_child_data);
                    }
                    // Time trigger: its flag, then occurrenceCount and recurrenceMask (each flag
                    // then value), duration, firstStart and url. This is the reverse of
                    // scheduleTimeTriggeredSeries.
                    isPinned = call_parameters.pop_boolean();
                    if (isPinned) {
                        ToiTimeTrigger child_child_data = new ToiTimeTrigger();
                        isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child_data.occurrenceCount = Optional.of(call_parameters.pop_int());
                        }
                        isPinned = call_parameters.pop_boolean();
                        if (isPinned) {
                            child_child_data.recurrenceMask = Optional.of(call_parameters.pop_int());
                        }
                        child_child_data.duration = call_parameters.pop_int();
                        child_child_data.firstStart = call_parameters.pop_long();
                        child_child_data.url = call_parameters.pop_String();
                        child.timeTrigger = Optional.of(child_child_data);
                    }
                    // seriesId is the last value in each series record.
                    child.seriesId = call_parameters.pop_String();
                    result.add(child);
                }
                Gson gson = new Gson();
                json.put("series", new JSONArray(gson.toJsonTree(result).getAsJsonArray().toString()));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = new ArrayList<ToiSeriesInfo>();
            }
        }
        return result;
    }

    public void addEventListener(IToiRecordingListener listener) throws ToiInvalidArgumentException {
        // The first listener starts the observer and registers its address with the remote side
        // under application id 1. Later listeners are only added to the running observer.
        if (observer == null) {
            observer = new ToiRecordingObserver();
            observer.startListener();
            // Started before registering, so the remote side receives the address of an observer
            // that is already running.
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void registerObserver(int applicationId, String applicationAddress) throws ToiInvalidArgumentException {
        // Request layout: applicationId then the observer's address. Only 603 is mapped, and other
        // codes are wrapped unchecked.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_int(applicationId);
        call_parameters.push_String(applicationAddress);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "RegisterObserver", 18);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    public void removeEventListener(IToiRecordingListener listener) throws ToiInvalidArgumentException {
        // Throws when no observer exists or the listener is null. Otherwise the listener is passed
        // to removeListener as given.
        if (observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        // When removeListener returns 0, the observer is released remotely, stopped and cleared,
        // so the next addEventListener starts and registers a new one.
        if (observer.removeListener(listener) == 0) {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /*
     * @exception ToiInvalidArgumentException
     * */
    protected void releaseObserver(String applicationAddress) throws ToiInvalidArgumentException {
        // Only the address is sent. Only code 603 is rethrown, and any other ToiException is
        // dropped, so removeEventListener still stops and clears the observer.
        BinIpcParameterStack call_parameters = new BinIpcParameterStack();
        call_parameters.push_String(applicationAddress);
        try {
            call_parameters = invokeCall(call_parameters, ToiInterfaceName, "ReleaseObserver", 19);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Day-of-week bits: each day is one distinct bit, and ALL_DAYS_OF_WEEK is the seven of them
     * ORed, 0x1|0x2|0x4|0x8|0x10|0x20|0x40 = 0x7F.
     */
    public enum ToiRecurrence {
        RECURRENCE_MONDAY(0x1),
        RECURRENCE_TUESDAY(0x2),
        RECURRENCE_WEDNESDAY(0x4),
        RECURRENCE_THURSDAY(0x8),
        RECURRENCE_FRIDAY(0x10),
        RECURRENCE_SATURDAY(0x20),
        RECURRENCE_SUNDAY(0x40),
        RECURRENCE_ALL_DAYS_OF_WEEK(0x7F);

        private int mValue = 0;

        ToiRecurrence(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Matches exact values only. A combined mask such as 0x5 (Monday and Wednesday) has no
         * constant and throws, while single days and 0x7F map back.
         */
        public static ToiRecurrence toEnum(int value) throws Exception {
            ToiRecurrence[] enums = ToiRecurrence.values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value)
                    return enums[i];
            }
            throw new Exception("Unsupported enum value:" + value);
        }

    }

    /**
     * Recording state codes 0 to 4. getValue supplies them to searchRecordings, and toEnum turns
     * the codes in replies back into constants.
     */
    public enum ToiRecordingState {
        RECORDING_STATE_PENDING(0x0),
        RECORDING_STATE_RECORDING(0x1),
        RECORDING_STATE_BLOCKED(0x2),
        RECORDING_STATE_PAUSED(0x3),
        RECORDING_STATE_ENDED(0x4);

        private int mValue = 0;

        ToiRecordingState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over values(). An unknown code throws a checked Exception, which each result
         * reader catches and then leaves state null.
         */
        public static ToiRecordingState toEnum(int value) throws Exception {
            ToiRecordingState[] enums = ToiRecordingState.values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value)
                    return enums[i];
            }
            throw new Exception("Unsupported enum value:" + value);
        }

    }

    /**
     * Start is a long and duration an int. Requests push start then duration, and readers pop
     * duration then start.
     */
    public static class ToiTimeRange extends ToiStructureBase {
        public long start;
        public int duration;

        /**
         * Decodes a JSON string into a new instance using Gson's field-name mapping. The other
         * structures' Builder methods do the same for their own types.
         */
        protected static ToiTimeRange Builder(String json) {
            Gson gson = new Gson();
            ToiTimeRange value = gson.fromJson(json, ToiTimeRange.class);
            return value;
        }

    }

    /**
     * url, firstStart and duration are sent unconditionally. recurrenceMask and occurrenceCount
     * are sent only when present, each followed by its flag.
     */
    public static class ToiTimeTrigger extends ToiStructureBase {
        public String url;
        public long firstStart;
        public int duration;
        public Optional<Integer> recurrenceMask = Optional.empty();
        public Optional<Integer> occurrenceCount = Optional.empty();

        protected static ToiTimeTrigger Builder(String json) {
            Gson gson = new Gson();
            ToiTimeTrigger value = gson.fromJson(json, ToiTimeTrigger.class);
            return value;
        }

    }

    /**
     * seriesConditions holds groups of conditions, and each inner list is sent and read as one
     * group with its own count. episodeDefinitionPropertyIds is optional.
     */
    public static class ToiEpgTrigger extends ToiStructureBase {
        public List<List<ToiCondition>> seriesConditions = new ArrayList<List<ToiCondition>>();
        public Optional<List<String>> episodeDefinitionPropertyIds = Optional.empty();

        protected static ToiEpgTrigger Builder(String json) {
            Gson gson = new Gson();
            ToiEpgTrigger value = gson.fromJson(json, ToiEpgTrigger.class);
            return value;
        }

    }

    /**
     * Reply-side schedule: the ToiSchedule fields plus an optional epgContentId, which the readers
     * pop before the range.
     */
    public static class ToiScheduleInfo extends ToiStructureBase {
        public String url;
        public ToiTimeRange range = new ToiTimeRange();
        public Optional<String> epgContentId = Optional.empty();

        protected static ToiScheduleInfo Builder(String json) {
            Gson gson = new Gson();
            ToiScheduleInfo value = gson.fromJson(json, ToiScheduleInfo.class);
            return value;
        }

    }

    /**
     * Decoded record for one recording. The lists start empty, so getScheduleResult can append to
     * them, while the list readers replace them.
     */
    public static class ToiRecordingInfo extends ToiStructureBase {
        public List<ToiScheduleInfo> schedules = new ArrayList<ToiScheduleInfo>();
        public Optional<String> seriesId = Optional.empty();
        public Optional<String> recordedContentId = Optional.empty();
        public List<ToiProperty> properties = new ArrayList<ToiProperty>();
        public int safetyMargin;
        public int postPadding;
        public int prePadding;
        public boolean hasRecordedContent;
        /**
         * Null when the received code has no ToiRecordingState constant, because toEnum's
         * exception is caught by the readers.
         */
        public ToiRecordingState state;
        public List<String> conflicts = new ArrayList<String>();
        public String recordingId;

        protected static ToiRecordingInfo Builder(String json) {
            Gson gson = new Gson();
            ToiRecordingInfo value = gson.fromJson(json, ToiRecordingInfo.class);
            return value;
        }

    }

    /**
     * timeTrigger and epgTrigger are optional and read independently, so a decoded series may
     * carry either, both or neither.
     */
    public static class ToiSeriesInfo extends ToiStructureBase {
        public Optional<ToiTimeTrigger> timeTrigger = Optional.empty();
        public Optional<ToiEpgTrigger> epgTrigger = Optional.empty();
        public Optional<Long> seriesConditionsMatchedTimestamp = Optional.empty();
        public List<ToiRecordingInfo> recordings = new ArrayList<ToiRecordingInfo>();
        public List<ToiProperty> properties = new ArrayList<ToiProperty>();
        public int failedRecordingsCount;
        public int completedRecordingsCount;
        public int safetyMargin;
        public int postPadding;
        public int prePadding;
        public String seriesId;

        protected static ToiSeriesInfo Builder(String json) {
            Gson gson = new Gson();
            ToiSeriesInfo value = gson.fromJson(json, ToiSeriesInfo.class);
            return value;
        }

    }

    /**
     * Request-side schedule: url plus a time range, pushed as url, start, duration.
     */
    public static class ToiSchedule extends ToiStructureBase {
        public String url;
        public ToiTimeRange range = new ToiTimeRange();

        protected static ToiSchedule Builder(String json) {
            Gson gson = new Gson();
            ToiSchedule value = gson.fromJson(json, ToiSchedule.class);
            return value;
        }

    }

    /**
     * schedules is mandatory and is sent with a bare count. The two paddings are optional.
     */
    public static class ToiTimeScheduleParameters extends ToiStructureBase {
        public List<ToiSchedule> schedules = new ArrayList<ToiSchedule>();
        public Optional<Integer> prePadding = Optional.empty();
        public Optional<Integer> postPadding = Optional.empty();

        protected static ToiTimeScheduleParameters Builder(String json) {
            Gson gson = new Gson();
            ToiTimeScheduleParameters value = gson.fromJson(json, ToiTimeScheduleParameters.class);
            return value;
        }

    }

    /**
     * epgContentId is pushed with no presence flag. The remaining fields are optional.
     */
    public static class ToiEpgScheduleParameters extends ToiStructureBase {
        public String epgContentId;
        public Optional<List<List<ToiCondition>>> alternativeConditions = Optional.empty();
        public Optional<Integer> prePadding = Optional.empty();
        public Optional<Integer> postPadding = Optional.empty();
        public Optional<Integer> safetyMargin = Optional.empty();

        protected static ToiEpgScheduleParameters Builder(String json) {
            Gson gson = new Gson();
            ToiEpgScheduleParameters value = gson.fromJson(json, ToiEpgScheduleParameters.class);
            return value;
        }

    }

    /**
     * Only recordingId is mandatory. An absent schedules list differs on the wire from an empty
     * one.
     */
    public static class ToiScheduleUpdateParameters extends ToiStructureBase {
        public String recordingId;
        public Optional<List<ToiSchedule>> schedules = Optional.empty();
        public Optional<Integer> prePadding = Optional.empty();
        public Optional<Integer> postPadding = Optional.empty();
        public Optional<Integer> safetyMargin = Optional.empty();

        protected static ToiScheduleUpdateParameters Builder(String json) {
            Gson gson = new Gson();
            ToiScheduleUpdateParameters value = gson.fromJson(json, ToiScheduleUpdateParameters.class);
            return value;
        }

    }

    /**
     * Holds the single record decoded by getScheduleResult. It stays at its initial empty record
     * when built through Builder with no such field.
     */
    public static class ToiScheduleResult extends ToiStructureBase {
        public ToiRecordingInfo scheduledRecording = new ToiRecordingInfo();

        protected static ToiScheduleResult Builder(String json) {
            Gson gson = new Gson();
            ToiScheduleResult value = gson.fromJson(json, ToiScheduleResult.class);
            return value;
        }

    }

    /**
     * The trigger is mandatory. The paddings and properties are optional.
     */
    public static class ToiTimeTriggeredSeriesParameters extends ToiStructureBase {
        public ToiTimeTrigger trigger = new ToiTimeTrigger();
        public Optional<Integer> prePadding = Optional.empty();
        public Optional<Integer> postPadding = Optional.empty();
        public Optional<List<ToiProperty>> properties = Optional.empty();

        protected static ToiTimeTriggeredSeriesParameters Builder(String json) {
            Gson gson = new Gson();
            ToiTimeTriggeredSeriesParameters value = gson.fromJson(json, ToiTimeTriggeredSeriesParameters.class);
            return value;
        }

    }

    /**
     * The trigger's seriesConditions are mandatory. The other fields, including its episode ids,
     * are optional.
     */
    public static class ToiEpgTriggeredSeriesParameters extends ToiStructureBase {
        public ToiEpgTrigger trigger = new ToiEpgTrigger();
        public Optional<Integer> prePadding = Optional.empty();
        public Optional<Integer> postPadding = Optional.empty();
        public Optional<Integer> safetyMargin = Optional.empty();
        public Optional<List<ToiProperty>> properties = Optional.empty();

        protected static ToiEpgTriggeredSeriesParameters Builder(String json) {
            Gson gson = new Gson();
            ToiEpgTriggeredSeriesParameters value = gson.fromJson(json, ToiEpgTriggeredSeriesParameters.class);
            return value;
        }

    }

    /**
     * Every filter is optional. An instance left at its defaults sends only presence flags, all
     * false.
     */
    public static class ToiSearchParameters extends ToiStructureBase {
        public Optional<Boolean> hasConflicts = Optional.empty();
        public Optional<List<ToiRecordingState>> states = Optional.empty();
        public Optional<Boolean> hasRecordedContent = Optional.empty();
        public Optional<String> url = Optional.empty();
        public Optional<ToiTimeRange> timeRange = Optional.empty();
        public Optional<String> epgContentId = Optional.empty();
        public Optional<String> seriesId = Optional.empty();
        public Optional<List<ToiCondition>> propertyConditions = Optional.empty();
        public Optional<List<String>> requestedProperties = Optional.empty();

        protected static ToiSearchParameters Builder(String json) {
            Gson gson = new Gson();
            ToiSearchParameters value = gson.fromJson(json, ToiSearchParameters.class);
            return value;
        }

    }

    public static class ToiConflictParameters extends ToiStructureBase {
        public String recordingId;

        protected static ToiConflictParameters Builder(String json) {
            Gson gson = new Gson();
            ToiConflictParameters value = gson.fromJson(json, ToiConflictParameters.class);
            return value;
        }

    }

    /**
     * recordingIds is mandatory and sent as strings followed by a count.
     */
    public static class ToiRecordingsParameters extends ToiStructureBase {
        public List<String> recordingIds = new ArrayList<String>();

        protected static ToiRecordingsParameters Builder(String json) {
            Gson gson = new Gson();
            ToiRecordingsParameters value = gson.fromJson(json, ToiRecordingsParameters.class);
            return value;
        }

    }

    /**
     * seriesIds is optional as a whole, unlike recordingIds in ToiRecordingsParameters.
     */
    public static class ToiSeriesParameters extends ToiStructureBase {
        public Optional<List<String>> seriesIds = Optional.empty();

        protected static ToiSeriesParameters Builder(String json) {
            Gson gson = new Gson();
            ToiSeriesParameters value = gson.fromJson(json, ToiSeriesParameters.class);
            return value;
        }

    }

    /**
     * recordings is mandatory. allowEpisodeRescheduling travels as value then flag.
     */
    public static class ToiUnscheduleRecordingsParameters extends ToiStructureBase {
        public List<String> recordings = new ArrayList<String>();
        public Optional<Boolean> allowEpisodeRescheduling = Optional.empty();

        protected static ToiUnscheduleRecordingsParameters Builder(String json) {
            Gson gson = new Gson();
            ToiUnscheduleRecordingsParameters value = gson.fromJson(json, ToiUnscheduleRecordingsParameters.class);
            return value;
        }

    }

    /**
     * series is mandatory. The two booleans are optional and pushed in declaration order.
     */
    public static class ToiUnscheduleSeriesParameters extends ToiStructureBase {
        public List<String> series = new ArrayList<String>();
        public Optional<Boolean> unscheduleActiveRecordings = Optional.empty();
        public Optional<Boolean> keepScheduledRecordings = Optional.empty();

        protected static ToiUnscheduleSeriesParameters Builder(String json) {
            Gson gson = new Gson();
            ToiUnscheduleSeriesParameters value = gson.fromJson(json, ToiUnscheduleSeriesParameters.class);
            return value;
        }

    }

}
