/*
 * Client-side proxy for a remote media recorder reached over binary IPC. Each method packs its
 * arguments onto a BinIpcParameterStack, sends them through the inherited invokeCall with the
 * interface name, a method name and a method index, and pops typed values off the reply. Remote
 * error codes become checked exceptions where a method declares them: 603 invalid argument, 609
 * session violation, 610 unavailable. Otherwise the getters log the error and return null, 0 or an
 * empty list. Events go through one lazily created observer shared by all listeners:
 * addEventListener starts and registers it, the subscribe methods send its address, and
 * removeEventListener tears it down when the last listener leaves.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the observer field for all listeners of this instance; it stays null until the first
 * addEventListener and goes back to null when the last listener is removed.
 */
public class ToiMediaRecorderBase extends ToiInstanceBase
{
	/**
	 * Sent as the interface name on every remote call; each call also carries a fixed method
	 * index, numbered 0 to 13 in this class.
	 */
	protected static final String ToiInterfaceName = "IToiMediaRecorderBase";

	//////////////////////////////////////////////////////////////////////////////////
	// Member Data
	//////////////////////////////////////////////////////////////////////////////////
	protected ToiMediaRecorderObserver observer = null;


	//////////////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////////////
	protected ToiMediaRecorderBase(String objAddress)
	{
		super(objAddress);
	}


	//////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////////////////////
	public ToiMediaRecorderState getState()
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			// Any ToiException is only logged, which leaves result null, so the method returns
			// null.
			result = invokeCall(params, ToiInterfaceName, "GetState", 0);
		}
		catch (ToiException e)
		{
			e.printStackTrace();
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			ToiMediaRecorderState state = null;
			// An unknown state number makes toEnum throw; the catch logs it and state stays null,
			// so null is returned both for a failed call and for an unrecognised value.
			try
			{
				// Result
				state = ToiMediaRecorderState.toEnum(result.pop_int());

				// Event Response
				object.put("state", state.getValue());
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			return state;
		}

		return null;
	}

	public int getSessionId() throws ToiSessionViolationException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			result = invokeCall(params, ToiInterfaceName, "GetSessionId", 1);
		}
		catch (ToiException e)
		{
			// Only code 609 is rethrown, as a session violation; any other remote error is
			// swallowed and the method falls through to return 0, so 0 also stands for an id that
			// could not be read.
			if(e.getExceptionCode() == 609)
			{
				throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
			}
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			int id;
			try
			{
				// Result
				id = result.pop_int();

				// Event Response
				object.put("id", id);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

			return id;
		}

		return 0;
	}

	public String getUrl() throws ToiSessionViolationException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			result = invokeCall(params, ToiInterfaceName, "GetUrl", 2);
		}
		catch (ToiException e)
		{
			// As in getSessionId, code 609 becomes a session violation and any other error ends in
			// a null return.
			if(e.getExceptionCode() == 609)
			{
				throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
			}
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			String url;
			try
			{
				// Result
				url = result.pop_String();

				// Event Response
				object.put("url", url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return url;
		}

		return null;
	}

	public String getAssetId() throws ToiSessionViolationException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			result = invokeCall(params, ToiInterfaceName, "GetAssetId", 3);
		}
		catch (ToiException e)
		{
			// Same mapping as getUrl: 609 is rethrown and other errors give null.
			if(e.getExceptionCode() == 609)
			{
				throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
			}
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			String assetId;
			try
			{
				// Result
				assetId = result.pop_String();

				// Event Response
				object.put("assetId", assetId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return assetId;
		}

		return null;
	}

	public String getContentId() throws ToiSessionViolationException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			result = invokeCall(params, ToiInterfaceName, "GetContentId", 4);
		}
		catch (ToiException e)
		{
			// Same mapping as getUrl: 609 is rethrown and other errors give null.
			if(e.getExceptionCode() == 609)
			{
				throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
			}
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			String contentId;
			try
			{
				// Result
				contentId = result.pop_String();

				// Event Response
				object.put("contentId", contentId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return contentId;
		}

		return null;
	}

	public String getParameter(String name) throws ToiInvalidArgumentException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(name);

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			result = invokeCall(params, ToiInterfaceName, "GetParameter", 5);
		}
		catch (ToiException e)
		{
			// Code 603 becomes ToiInvalidArgumentException; other errors are swallowed and null is
			// returned.
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}

		JSONObject object = new JSONObject();
		if (result != null)
		{
			String value = null;
			try
			{
				// Result
				value = result.pop_String();

				// Event Response
				object.put("value", value);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return value;
		}

		return null;
	}

	public List<ToiMediaSession.ToiParameterInfo> getParameters(List<String> names)
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		// Names are pushed in list order and the count last, so ["a", "b"] sends "a", "b", 2; an
		// empty list sends just the count 0.
		for(int i=0; i < names.size(); i++)
		{
			String name = names.get(i);
			params.push_String(name);
		}
		params.push_int(names.size());

		// Call a remote method
		BinIpcParameterStack result = null;
		try
		{
			// Unlike the other calls, this one passes an extra 25000 argument to invokeCall;
			// errors of any code are only logged and lead to an empty list.
			result = invokeCall(params, ToiInterfaceName, "GetParameters", 6, 25000);
		}
		catch (ToiException e)
		{
			e.printStackTrace();
		}

		// Returned on every failure path, so the caller gets a non-null list whenever names is
		// non-null.
		List<ToiMediaSession.ToiParameterInfo> retParameters = new ArrayList<>();

		JSONObject object = new JSONObject();
		if (result != null)
		{
			List<ToiMediaSession.ToiParameterInfo> toiParameters = new ArrayList<>();
			try
			{
				// Result
				int numOfParameter = result.pop_int();
				// The reply is read as a count followed by, for each entry, its status, then its
				// value, then its name.
				for(int i=0; i<numOfParameter; i++)
				{
					ToiMediaSession.ToiParameterInfo toiParameter = new ToiMediaSession.ToiParameterInfo();
					// A status the enum doesn't know is logged and left unset by this loop, and
					// reading goes on with that entry's value and name.
					try {
						toiParameter.status = ToiMediaSession.ToiStatus.toEnum(result.pop_int());
					} catch (Exception e) {
						e.printStackTrace();
					}
					toiParameter.parameter.value = result.pop_String();
					toiParameter.parameter.name = result.pop_String();

					toiParameters.add(toiParameter);
				}

				// Event Response
				Gson gson = new Gson();
				object.put("parameters", new JSONArray(gson.toJsonTree(toiParameters).getAsJsonArray().toString()));
			} catch (Exception e) {
				// Any other failure while reading discards the entries parsed so far and returns
				// the empty list.
				e.printStackTrace();
				return retParameters;
			}

			return toiParameters;
		}

		return retParameters;
	}

	public void subscribeParameter(IToiMediaRecorderListener listener, String name) throws ToiInvalidArgumentException
	{
		// addEventListener has to run first: it creates and registers the observer when none
		// exists, and the next line reads that observer's address.
		addEventListener(listener);
		subscribeParameter(observer.getAddress(), name);
	}

	protected void subscribeParameter(String  address, String name) throws ToiInvalidArgumentException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(address);
		params.push_String(name);

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "SubscribeParameter", 7);
		}
		catch (ToiException e)
		{
			// Code 603 becomes ToiInvalidArgumentException; any other code is rethrown unchecked,
			// wrapped in UndeclaredThrowableException, because this method doesn't declare
			// ToiException.
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	public void subscribeParameters(IToiMediaRecorderListener listener, List<String> names) throws ToiInvalidArgumentException, ToiUnavailableException
	{
		// Same ordering as subscribeParameter: the observer must exist before its address is read.
		addEventListener(listener);
		subscribeParameters(observer.getAddress(), names);
	}

	protected void subscribeParameters(String address, List<String> names) throws ToiInvalidArgumentException, ToiUnavailableException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(address);
		// The stack holds the address, then each name in list order, then the count, for example
		// addr, "a", "b", 2.
		for(int i=0; i < names.size(); i++)
		{
			String name = names.get(i);
			params.push_String(name);
		}
		params.push_int(names.size());

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "SubscribeParameters", 8);
		}
		catch (ToiException e)
		{
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else if(e.getExceptionCode() == 610)
			{
				// Code 610 maps to ToiUnavailableException, which only the list variants declare.
				throw ToiException.ConvertToToiUnavailableException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	public void unsubscribeParameter(IToiMediaRecorderListener listener, String name) throws ToiInvalidArgumentException
	{
		// This also goes through addEventListener, so the listener is added to the observer, and
		// the observer is created if needed, before the unsubscribe is sent with its address.
		addEventListener(listener);
		unsubscribeParameter(observer.getAddress(), name);
	}

	protected void unsubscribeParameter(String address, String name) throws ToiInvalidArgumentException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(address);
		params.push_String(name);

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "UnsubscribeParameter", 9);
		}
		catch (ToiException e)
		{
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	public void unsubscribeParameters(IToiMediaRecorderListener listener, List<String> names) throws ToiInvalidArgumentException, ToiUnavailableException
	{
		// Same path as unsubscribeParameter, with the list layout used by subscribeParameters.
		addEventListener(listener);
		unsubscribeParameters(observer.getAddress(), names);
	}

	protected void unsubscribeParameters(String address, List<String> names) throws ToiInvalidArgumentException, ToiUnavailableException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(address);
		for(int i=0; i < names.size(); i++)
		{
			String name = names.get(i);
			params.push_String(name);
		}
		params.push_int(names.size());

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "UnsubscribeParameters", 10);
		}
		catch (ToiException e)
		{
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else if(e.getExceptionCode() == 610)
			{
				throw ToiException.ConvertToToiUnavailableException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	public void releaseInstance()
	{
		BinIpcParameterStack params = new BinIpcParameterStack();

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "ReleaseInstance", 11);
		}
		catch (ToiException e)
		{
			// Remote failures are only logged; this method leaves the observer field untouched.
			e.printStackTrace();
		}
	}

	public void addEventListener(IToiMediaRecorderListener listener) throws ToiInvalidArgumentException
	{
		// Only the first listener creates the observer: it is started, then registered with the
		// server under application id 1 and its own address. Later listeners are only added to the
		// same observer.
		if(observer == null)
		{
			observer = new ToiMediaRecorderObserver();
			observer.startListener();

			registerObserver(1, observer.getAddress());
		}

		observer.addListener(listener);
	}

	protected void registerObserver(int applicationId, String address) throws ToiInvalidArgumentException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_int(applicationId);
		params.push_String(address);

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "RegisterObserver", 12);
		}
		catch (ToiException e)
		{
			if(e.getExceptionCode() == 603)
			{
				// Code 603 becomes ToiInvalidArgumentException, and other codes are wrapped
				// unchecked, the same as in subscribeParameter.
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	public void removeEventListener(IToiMediaRecorderListener listener)
			throws ToiInvalidArgumentException
	{
		// Throws when no observer exists or listener is null, so a second call after the observer
		// has been torn down also throws.
		if(observer == null || listener == null)
		{
			throw new ToiInvalidArgumentException("listener is not added.");
		}

		// removeListener reports how many listeners remain. At zero the observer is released on
		// the server while its address is still readable, then stopped and cleared, so the next
		// addEventListener builds and registers a new one.
		int count = observer.removeListener(listener);
		if(count == 0)
		{
			releaseObserver(observer.getAddress());

			observer.stopListener();
			observer = null;
		}
	}

	protected void releaseObserver(String address) throws ToiInvalidArgumentException
	{
		BinIpcParameterStack params = new BinIpcParameterStack();
		params.push_String(address);

		// Call a remote method
		try
		{
			invokeCall(params, ToiInterfaceName, "ReleaseObserver", 13);
		}
		catch (ToiException e)
		{
			// Only code 603 is rethrown; other error codes are ignored here, whereas
			// registerObserver wraps them.
			if(e.getExceptionCode() == 603)
			{
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
	}

	public enum ToiMediaRecorderState
	{
		/**
		 * These numbers are the wire values that getState pops from the reply and passes to
		 * toEnum.
		 */
		STATE_IDLE(0),
		STATE_CONNECTING(1),
		STATE_PAUSED(2),
		STATE_RECORDING(3),
		STATE_FAILED(4);

		private int mValue;
		ToiMediaRecorderState(int inValue)
		{
			this.mValue = inValue;
		}

		public int getValue()
		{
			return mValue;
		}

		public static ToiMediaRecorderState toEnum(int inValue) throws Exception
		{
			// Scans the constants in order; a value outside 0 to 4, such as 7, throws a checked
			// Exception with the message "Unsupported enum value:7".
			for (ToiMediaRecorderState s : values())
			{
				if(s.getValue() == inValue)
					return s;
			}
			throw new Exception("Unsupported enum value:" + inValue);
		}
	}
}
