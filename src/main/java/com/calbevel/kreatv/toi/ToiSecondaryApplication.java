/*
 * Wraps one remote secondary application behind a binary IPC stub: each method fills a
 * BinIpcParameterStack, sends it through invokeCall with the interface name, a method name and a
 * number, then maps the result or error back to Java. Queries such as getState, getName, getId,
 * hasInputFocus and getProperties swallow call failures and return null, 0, false or an empty
 * list. Commands such as start, stop, show and hide create a ToiAsynchronousOperation first and
 * send its id, so progress reaches the caller's listener. Error code 603 becomes
 * ToiInvalidArgumentException and 604 becomes ToiInvalidPreconditionException; other codes mostly
 * become UndeclaredThrowableException. The observer field holds the one event observer shared by
 * all added listeners.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides API for controlling secondary application 
 *
 */
public class ToiSecondaryApplication extends ToiInstanceBase {

    /**
     * Passed as the interface name on every invokeCall made by this class.
     */
    protected final static String ToiInterfaceName = "IToiSecondaryApplication";
    
    /**
     * State of secondary application
     */
    public static enum ToiState {
        /**
         * Each constant carries the integer used on the wire; getValue and toEnum convert between
         * the two, so these numbers must stay as they are.
         */
        STATE_STOPPED(0),
        STATE_LOADING(1),
        STATE_HIDDEN(2),
        STATE_VISIBLE(3);
        private int mValue;

        private ToiState(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Does a linear search over all constants, for example 2 gives STATE_HIDDEN; a value with
         * no match, such as 7, throws an Exception with message "Unsupported enum value:7" instead
         * of returning null.
         */
        public static ToiState toEnum(int val) throws Exception {
            for (ToiState c : ToiState.values()) {
                if (c.mValue == val)
                    return c;
            }

            throw new Exception("Unsupported enum value:" + val);
        }
    };

    /**
     * Null while no listener is registered; created by addEventListener and cleared by
     * removeEventListener once the last listener is gone.
     */
    protected ToiSecondaryApplicationObserver observer = null;

    /**
     * The address is handed to ToiInstanceBase, which invokeCall uses to reach the remote object.
     */
    protected ToiSecondaryApplication(String objAddress) {
        super(objAddress);
    }
    
    /**
     * Get current state of secondary application.
     * @return current state of secondary application
     */
    public ToiState getState() {
    	// GetState takes no input, so the stack stays empty.
    	BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        
        // A failed call is only printed; output stays null and the method returns null below.
        try {
			output = invokeCall(parameters, ToiInterfaceName, "GetState", 0);
		} catch (ToiException e) {
			e.printStackTrace();
		}
        
        ToiState state = null;
        JSONObject response = new JSONObject();
        if (output != null) {
        	try {
				 // The reply carries one int; a value outside 0..3 makes toEnum throw, so state
				 // stays null and null is returned.
				 state = ToiState.toEnum(output.pop_int());
				 response.put("state", state.getValue());
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
			}
        	return state;
        }
        return null;
    }
    
    /**
     * Get name of secondary application.
     * @return name of secondary application
     */
    public String getName() {
        // Same pattern as getState: any failure, in the call or in reading the reply, ends in a
        // null return.
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        
        try {
			output = invokeCall(parameters, ToiInterfaceName, "GetName", 1);
		} catch (ToiException e) {
			e.printStackTrace();
		}
        
        JSONObject response = new JSONObject();
        if (output != null) {
	        try {
	        	String name = output.pop_String();
	        	response.put("name", name);
	        	return name;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	return null;
	        }
        }
        
        return null;
    }
    
    /**
     * Get unique id of secondary application.
     * @return unique id of secondary application
     */
    protected int getId() {
        // Returns 0 both on call failure and on a read failure, so a caller cannot tell those
        // cases apart from an id of 0.
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        
		try {
			output = invokeCall(parameters, ToiInterfaceName, "GetId", 2);
		} catch (ToiException e) {
			e.printStackTrace();
		}
        
        int id = 0;
        JSONObject response = new JSONObject();
        if (output != null) {
        	try {
				id = output.pop_int();
				response.put("id", id);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
        	return id;
        }
        
        return 0;
    }
    
    /**
     * Start secondary application with parameters.
     * @param callback asynchronous operation status updates
     * @param parameters parameter to start secondary application with
     * @return asynchronous operation instance
     * @throws ToiInvalidArgumentException 
     * @throws ToiInvalidPreconditionException 
     */
    public IToiAsynchronousOperation start(IToiAsynchronousOperationListener callback, List<String> parameters)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // The operation object is made before the remote call because its id is part of the
        // request; if the call throws, the operation is never returned.
        ToiOperationManager opManager = ToiApplicationService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(opManager, callback);
        start(op.getId(), parameters);
        return op;
    }

    /**
     * Sends the operation id, each parameter string in list order and finally the count, so the
     * receiver finds the count on top before the strings. A null list throws NullPointerException
     * at parameters.size().
     */
    protected void start(int operationId, List<String> parameters)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_int(operationId);
        for (int i = 0; i < parameters.size(); i++) {
            input.push_String(parameters.get(i));
        }
        input.push_int(parameters.size());

        try {
            invokeCall(input, ToiInterfaceName, "Start", 3);
        } catch (ToiException e) {
            // Codes 603 and 604 become the two declared checked exceptions; any other ToiException
            // is wrapped in the unchecked UndeclaredThrowableException so it still reaches the
            // caller.
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else if (e.getExceptionCode() == 604)
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Stop secondary application.
     * @param callback asynchronous operation status updates
     * @throws ToiInvalidArgumentException
     * @return asynchronous operation instance
     */
    public IToiAsynchronousOperation stop(IToiAsynchronousOperationListener callback)
            throws ToiInvalidArgumentException {
        // Same flow as start: the operation's id is sent and the operation is returned for the
        // caller to track.
        ToiOperationManager opManager = ToiApplicationService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(opManager, callback);

        stop(op.getId());
        return op;
    }

    /**
     * Only code 603 is mapped here; a 604 from Stop arrives wrapped in
     * UndeclaredThrowableException.
     */
    protected void stop(int operationId)
            throws ToiInvalidArgumentException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_int(operationId);

        try {
            invokeCall(input, ToiInterfaceName, "Stop", 4);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Show secondary application.
     * @param callback asynchronous operation status updates
     * @throws ToiInvalidArgumentException
     * @return asynchronous operation instance
     * @throws ToiInvalidPreconditionException 
     */
    public IToiAsynchronousOperation show(IToiAsynchronousOperationListener callback)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Same flow as start, with no parameters beyond the operation id.
        ToiOperationManager opManager = ToiApplicationService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(opManager, callback);

        show(op.getId());
        return op;
    }

    protected void show(int operationId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_int(operationId);

        try {
            invokeCall(input, ToiInterfaceName, "Show", 5);
        } catch (ToiException e) {
            // Maps 603 and 604 like start; other codes surface unchecked.
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else if (e.getExceptionCode() == 604)
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Hide secondary application.
     * @param callback asynchronous operation status updates
     * @throws ToiInvalidArgumentException
     * @return asynchronous operation instance
     * @throws ToiInvalidPreconditionException 
     */
    public IToiAsynchronousOperation hide(IToiAsynchronousOperationListener callback)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        // Same flow as show, sending the operation id to Hide.
        ToiOperationManager opManager = ToiApplicationService.getInstance().getOperationManager();
        ToiAsynchronousOperation op = new ToiAsynchronousOperation(opManager, callback);

        hide(op.getId());
        return op;
    }

    protected void hide(int operationId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_int(operationId);

        try {
            invokeCall(input, ToiInterfaceName, "Hide", 6);
        } catch (ToiException e) {
            // Maps 603 and 604 like start; other codes surface unchecked.
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else if (e.getExceptionCode() == 604)
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Switch input focus to secondary application.
     * @throws ToiInvalidPreconditionException 
     */
    public void setInputFocus() throws ToiInvalidPreconditionException {
        // Sends an empty stack; only code 604 is mapped, every other error is wrapped unchecked.
        BinIpcParameterStack input = new BinIpcParameterStack();

        try {
            invokeCall(input, ToiInterfaceName, "SetInputFocus", 7);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 604)
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Subscribe remote key
     * @param key string representing key 
     * @throws ToiInvalidArgumentException 
     */
    public void subscribeKey(String key) throws ToiInvalidArgumentException {
        // The key string is sent as is; rejection comes back from the remote side as code 603.
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(key);

        try {
            invokeCall(input, ToiInterfaceName, "SubscribeKey", 8);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Unsubscribe remote key which has been previously subscribed
     * @param key string representing key
     * @throws ToiInvalidArgumentException 
     */
    public void unsubscribeKey(String key) throws ToiInvalidArgumentException {
        // Mirrors subscribeKey with the UnsubscribeKey call.
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(key);

        try {
            invokeCall(input, ToiInterfaceName, "UnsubscribeKey", 9);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Modify property of a running application so it can change behaviour
     * @param name name of property
     * @param value value of property
     * @throws ToiInvalidArgumentException 
     */
    public void setProperty(String name, String value) throws ToiInvalidArgumentException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        // Name is pushed before value; the receiver depends on this order.
        input.push_String(name);
        input.push_String(value);

        try {
            invokeCall(input, ToiInterfaceName, "SetProperty", 10);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Modify properties of a running application so it can change behaviour
     * @param properties list of name value pairs
     * @throws ToiInvalidArgumentException 
     */
    public void setProperties(List<ToiApplicationService.ToiApplicationProperty> properties) throws ToiInvalidArgumentException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        // Each pair goes on as name then value, and the count is pushed last, the same layout
        // getProperties reads back in reverse.
        for (int i = 0; i < properties.size(); i++) {
            ToiApplicationService.ToiApplicationProperty appProperty = properties.get(i);
            input.push_String(appProperty.name);
            input.push_String(appProperty.value);
        }
        // With an empty list only the count 0 is sent.
        input.push_int(properties.size());

        try {
            invokeCall(input, ToiInterfaceName, "SetProperties", 11);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Get properties of running secondary application so it can be verified
     * @return list of name value pairs
     */
    public List<ToiApplicationService.ToiApplicationProperty> getProperties() {
        BinIpcParameterStack input = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        
        try {
        	// This call alone passes the extra argument 25000 to invokeCall.
        	output  = invokeCall(input, ToiInterfaceName, "GetProperties", 12, 25000);
		} catch (ToiException e) {
			e.printStackTrace();
		}
        
        // Starts empty so every failure path returns an empty list, never null.
        List<ToiApplicationService.ToiApplicationProperty> appPropertyList = new ArrayList<ToiApplicationService.ToiApplicationProperty>();
        JSONObject response = new JSONObject();
        if (output != null) {
	        try {
	        	List<ToiApplicationService.ToiApplicationProperty> propertyList = new ArrayList<ToiApplicationService.ToiApplicationProperty>();

	        	// The count comes off first, then each entry yields value before name, the reverse
	        	// of the name-then-value push in setProperties. For a reply of two entries the
	        	// reads are count 2, value, name, value, name.
	        	int size = output.pop_int();
	            for (int i = 0; i <size; i++) {
	                ToiApplicationService.ToiApplicationProperty appProperty = new ToiApplicationService.ToiApplicationProperty();
	                appProperty.value = output.pop_String();
	                appProperty.name = output.pop_String();
	                propertyList.add(appProperty);
	            }
	            Gson gson = new Gson();
	            response.put("properties", new JSONArray(gson.toJsonTree(propertyList).getAsJsonArray().toString()));
	            // The result is swapped in only after the whole loop and the Gson conversion
	            // finish, so an error anywhere in the reply returns the empty list rather than a
	            // partial one.
	            appPropertyList = propertyList;
	        } catch (Exception e) {
				e.printStackTrace();
			}
        }
        return appPropertyList;
    }
    
    /**
     * Removes all cached data for secondary application and goes back to default state
     * @throws ToiInvalidPreconditionException 
     */
    public void resetData() throws ToiInvalidPreconditionException {
        // Sends an empty stack; only 604 is mapped to a checked exception.
        BinIpcParameterStack input = new BinIpcParameterStack();

        try {
            invokeCall(input, ToiInterfaceName, "ResetData", 13);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 604)
            	throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Get a value indicating if the secondary application has input focus.
     * @return a value indicating if the secondary application has input focus
     */
    public boolean hasInputFocus() {
        // Returns false on call or read failure, the same value as a real "no focus" reply.
        BinIpcParameterStack input = new BinIpcParameterStack();
        BinIpcParameterStack output = null;
        
        try {
        	output = invokeCall(input, ToiInterfaceName, "HasInputFocus", 14);
		} catch (ToiException e) {
			e.printStackTrace();
		}
        
        JSONObject response = new JSONObject();
        if (output != null) {
	        try {
	        	boolean hasInputFocus = output.pop_boolean();
	        	response.put("hasInputFocus", hasInputFocus);
				return hasInputFocus;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
        }
        return false;
    }
    
    /**
     * Same layout as start, with the origin string in place of an operation id; every ToiException
     * is printed and then rethrown unchecked, since no checked exception is declared.
     */
    protected void requestStart(String origin, List<String> parameters) {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(origin);
        for (int i = 0; i < parameters.size(); i++) {
            input.push_String(parameters.get(i));
        }
        input.push_int(parameters.size());

		try {
			invokeCall(input, ToiInterfaceName, "RequestStart", 15);
		} catch (ToiException e) {
			e.printStackTrace();
			throw new UndeclaredThrowableException(e);
		}
    }
    
    /**
     * Sends only the origin string; every failure is rethrown unchecked.
     */
    protected void requestStop(String origin) {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(origin);

		try {
			invokeCall(input, ToiInterfaceName, "RequestStop", 16);
		} catch (ToiException e) {
			e.printStackTrace();
			throw new UndeclaredThrowableException(e);
		}
    }
    
    /**
     * Same pattern as requestStop, for the RequestHide call.
     */
    protected void requestHide(String origin) {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(origin);

		try {
			invokeCall(input, ToiInterfaceName, "RequestHide", 17);
		} catch (ToiException e) {
			e.printStackTrace();
			throw new UndeclaredThrowableException(e);
		}
    }
    
    /**
     * Add listener to events
     * @param listener implementation of IToiSecondaryApplicationListener
     * @throws ToiInvalidArgumentException 
     */
    public void addEventListener(IToiSecondaryApplicationListener listener) throws ToiInvalidArgumentException {
        // The first listener creates the shared observer, starts it and registers its address
        // remotely with the fixed id 1; later listeners only join the existing observer.
        if (observer == null) {
            observer = new ToiSecondaryApplicationObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }
        // Runs on every call, including the first, after the observer is registered.
        observer.addListener(listener);
    }
    
    /**
     * Sends the id before the address; only 603 maps to a checked exception.
     */
    protected void registerObserver(int applicationId, String observerAddress) throws ToiInvalidArgumentException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_int(applicationId);
        input.push_String(observerAddress);

        try {
            invokeCall(input, ToiInterfaceName, "RegisterObserver", 18);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            else throw new UndeclaredThrowableException(e);
        }
    }
    
    /**
     * Remove listener to events
     * @param listener implementation of IToiSecondaryApplicationListener
     * @throws ToiInvalidArgumentException 
     */
    public void removeEventListener(IToiSecondaryApplicationListener listener) throws ToiInvalidArgumentException {
        // A null observer means no listener was ever added or all were removed, so removal is
        // rejected the same way as a null listener.
        if (observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        else if (observer.removeListener(listener) == 0) {
            // When removeListener returns 0, the remote registration is released before the local
            // listener stops, and the field is cleared so the next addEventListener builds and
            // registers a new observer.
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }
    
    /**
     * Unlike the other calls, an error with a code other than 603 is dropped here and the method
     * returns normally.
     */
    protected void releaseObserver(String observerAddress) throws ToiInvalidArgumentException {
        BinIpcParameterStack input = new BinIpcParameterStack();

        input.push_String(observerAddress);
        try {
            invokeCall(input, ToiInterfaceName, "ReleaseObserver", 19);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603)
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
        }
    }
}
