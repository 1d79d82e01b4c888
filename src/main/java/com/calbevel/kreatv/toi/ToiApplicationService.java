/*
 * Client-side proxy for a remote application service. Each method pushes its arguments onto a new
 * BinIpcParameterStack and calls invokeCall from the base class with the interface name, an
 * operation name and an operation index. It then pops typed results off the reply stack in a fixed
 * order that must match the service's encoding. Nested structure types hold decoded replies, and
 * the int-backed enums convert between constants and their wire numbers. One lazily created
 * instance is shared through getInstance, and all event listeners share a single observer that is
 * registered with the service on the first add and released after the last remove.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiApplicationService extends ToiServiceBase {
	/**
	 * One open source component: its own license plus the ids of further licenses it references.
	 * license is created up front because getOpenSourceComponentsInfo writes title and id straight
	 * into it without allocating one.
	 */
	public static class ToiOpenSourceComponentInfo extends ToiStructureBase {

		public ToiOpenSourceLicenseInfo license = new ToiOpenSourceLicenseInfo();
		public List<Integer> referencedLicenses = new ArrayList<Integer>();

		/**
		 * Maps JSON keys onto the public fields by name with Gson. A null or empty input string
		 * gives null rather than an object.
		 */
		protected static ToiOpenSourceComponentInfo Builder(String newJsonString) {
			Gson l_Gson = new Gson();
			return l_Gson.fromJson(newJsonString, ToiOpenSourceComponentInfo.class);
		}
	};
	public static class ToiOpenSourceLicenseInfo extends ToiStructureBase {

		public String title;
		public int id;

		protected static ToiOpenSourceLicenseInfo Builder(String newJsonString) {
			Gson l_Gson = new Gson();
			return l_Gson.fromJson(newJsonString, ToiOpenSourceLicenseInfo.class);
		}
	};
	public static class ToiApplicationInfo extends ToiStructureBase {

		/**
		 * Starts as an empty list; getInfo replaces it with the decoded property sequence.
		 */
		public List<ToiApplicationProperty> properties = new ArrayList<ToiApplicationProperty>();
		/**
		 * Left null by getInfo when the service sends a number that ToiApplicationState does not
		 * define.
		 */
		public ToiApplicationState state;
		public String applicationName;
		public int applicationId;

		protected static ToiApplicationInfo Builder(String newJsonString) {
			Gson l_Gson = new Gson();
			return l_Gson.fromJson(newJsonString, ToiApplicationInfo.class);
		}
	};
	public static class ToiApplicationProperty extends ToiStructureBase {

		public String name;
		public String value;

		protected static ToiApplicationProperty Builder(String newJsonString) {
			Gson l_Gson = new Gson();
			return l_Gson.fromJson(newJsonString, ToiApplicationProperty.class);
		}
	};
	/**
	 * The numbers, not the ordinals, are what cross the wire. toEnum scans all constants and
	 * throws a plain Exception when none matches; for example, toEnum(2) throws here.
	 */
	public static enum ToiPressureLevel{
		PRESSURE_LEVEL_MEDIUM (0),
		PRESSURE_LEVEL_CRITICAL (1);
		private int mValue;
		private ToiPressureLevel(int value)
		{
			mValue = value;
		}
		public int getValue(){
			return mValue;
		}
		public static ToiPressureLevel toEnum(int enumValue) throws Exception {
			for(ToiPressureLevel value : ToiPressureLevel.values()){
				if (value.mValue == enumValue) {
					return value;
				}
			}
			throw new Exception("Unsupported enum value:" + enumValue);
		}
	};
	public static enum ToiMemoryType{
		MEMORY_TYPE_SYSTEM (0),
		MEMORY_TYPE_GFX (1);
		private int mValue;
		private ToiMemoryType(int value)
		{
			mValue = value;
		}
		public int getValue(){
			return mValue;
		}
		public static ToiMemoryType toEnum(int enumValue) throws Exception {
			for(ToiMemoryType value : ToiMemoryType.values()){
				if (value.mValue == enumValue) {
					return value;
				}
			}
			throw new Exception("Unsupported enum value:" + enumValue);
		}
	};
	/**
	 * reportStateChanged sends getValue of the chosen reason, so USER_COMMAND goes out as 1.
	 */
	public static enum ToiStateChangeReason{
		STATE_CHANGE_REASON_UNEXPECTED_EXIT (0),
		STATE_CHANGE_REASON_USER_COMMAND (1),
		STATE_CHANGE_REASON_SYSTEM_COMMAND (2);
		private int mValue;
		private ToiStateChangeReason(int value)
		{
			mValue = value;
		}
		public int getValue(){
			return mValue;
		}
		public static ToiStateChangeReason toEnum(int enumValue) throws Exception {
			for(ToiStateChangeReason value : ToiStateChangeReason.values()){
				if (value.mValue == enumValue) {
					return value;
				}
			}
			throw new Exception("Unsupported enum value:" + enumValue);
		}
	};
	/**
	 * Wire values start at 2, so toEnum(0) or toEnum(1) throws instead of returning a constant.
	 */
	public static enum ToiApplicationState{
		STATE_INSTALLED (2),
		STATE_STARTING (3),
		STATE_INVISIBLE (4),
		STATE_VISIBLE (5),
		STATE_ACTIVE (6),
		STATE_STOPPED (7);
		private int mValue;
		private ToiApplicationState(int value)
		{
			mValue = value;
		}
		public int getValue(){
			return mValue;
		}
		/**
		 * Linear lookup by wire value; for example, 5 returns STATE_VISIBLE. getInfo relies on the
		 * thrown Exception to detect unknown states.
		 */
		public static ToiApplicationState toEnum(int enumValue) throws Exception {
			for(ToiApplicationState value : ToiApplicationState.values()){
				if (value.mValue == enumValue) {
					return value;
				}
			}
			throw new Exception("Unsupported enum value:" + enumValue);
		}
	};

	// Properties
	public static final String PROPERTY_EXIT_CODE = "ExitCode";
	public static final String PROPERTY_LOADED_URL = "LoadedUrl";
	public static final String PROPERTY_START_ARGS = "StartArgs";

	// KeyNames
	public static final String KEY_NAME_DEVICE = "device";

	protected static final String TOIAPPLICATIONSERVICE_NAME = "ApplicationService";
	/**
	 * Sent as the interface argument of every invokeCall in this class.
	 */
	protected static final String ToiInterfaceName = "IToiApplicationService";
	/**
	 * Shared instance; created on the first getInstance call and never reset.
	 */
	private static ToiApplicationService instance = null;
	/**
	 * Shared by every listener added through addEventListener. Null means no observer is currently
	 * started or registered with the service.
	 */
	protected ToiApplicationObserver observer = null;
	/**
	 * Protected, so code outside the package and subclasses reaches the service through
	 * getInstance.
	 */
	protected ToiApplicationService()
	{
		super("ApplicationService");
	}

	/**
	 * Synchronized so that two threads making the first call cannot each create an instance and
	 * overwrite the shared field.
	 */
	public synchronized static ToiApplicationService getInstance() {
		if(instance == null){

			instance = new ToiApplicationService();
		}
		return instance;
	}

	/**
	 * Arguments are pushed in the order the service reads them, id first, then the command string,
	 * and the call uses operation index 0. Error code 603 becomes ToiInvalidArgumentException. Any
	 * other ToiException is wrapped in the unchecked UndeclaredThrowableException, so callers only
	 * declare the one checked type.
	 */
	protected void reportStarted(int applicationId, String operationsCommands)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(operationsCommands);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ReportStarted", 0);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	protected void reportPing(int applicationId)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ReportPing", 1);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Enums travel as their numbers; STATE_VISIBLE with USER_COMMAND pushes the id, then 5, then
	 * 1. A null state or reason throws NullPointerException before any call is made.
	 */
	protected void reportStateChanged(int applicationId, ToiApplicationState state, ToiStateChangeReason reason)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_int(state.getValue());
		m_ParameterStack.push_int(reason.getValue());
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ReportStateChanged", 2);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	protected void activate(int applicationId)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "Activate", 3);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Push order is id, uri, mimeType, and it must stay in that order because the stack carries no
	 * names.
	 */
	protected void activateWithUri(int applicationId, String uri, String mimeType)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(uri);
		m_ParameterStack.push_String(mimeType);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ActivateWithUri", 4);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Same error mapping as the other void calls: 603 becomes an invalid-argument error, and
	 * anything else is thrown unchecked.
	 */
	protected void activateWithCommand(int applicationId, String command)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(command);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ActivateWithCommand", 5);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	protected void kill(int applicationId)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "Kill", 6);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Returns null when the call fails (the error is printed and swallowed) or the reply cannot be
	 * read. Otherwise it wraps the returned address string in a new ToiOperationManager.
	 */
	protected ToiOperationManager getOperationManager(){
		ToiOperationManager operationManager = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetOperationManager", 7);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				String address = m_ReplyStack.pop_String();
				jsonResult.put("address", address);
				operationManager = new ToiOperationManager(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return operationManager;
	}
	/**
	 * A failed call or unreadable reply is printed and returns 0, so a 0 result can also mean
	 * failure.
	 */
	protected int getOwnApplicationId(){
		int applicationId = 0;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetOwnApplicationId", 8);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				applicationId = m_ReplyStack.pop_int();
				jsonResult.put("applicationId", applicationId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applicationId;
	}
	/**
	 * The reply starts with an element count followed by that many ints; a count of 2 followed by
	 * 4 and 9 yields [4, 9]. Elements are collected in a separate list and assigned only after the
	 * loop, so a failure partway returns the initial empty list, never a partial one.
	 */
	protected List<Integer> getApplicationIds(){
		List<Integer> applicationIds = new ArrayList<Integer>();
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetApplicationIds", 9);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				List<Integer> sequenceResult = new ArrayList<Integer>();
				// The first value popped is the number of elements that follow.
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					sequenceResult.add(m_ReplyStack.pop_int());

				}
				Gson gson = new Gson();
				jsonResult.put("applicationIds", new JSONArray(gson.toJsonTree(sequenceResult).getAsJsonArray().toString()));
				applicationIds = sequenceResult;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return applicationIds;
	}
	/**
	 * Error code 603 becomes ToiInvalidArgumentException. Any other ToiException is dropped
	 * without rethrowing, which leaves the reply null, so the method returns false.
	 */
	protected boolean getBoolProperty(int applicationId, String name)throws ToiInvalidArgumentException{
		boolean value = false;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(name);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetBoolProperty", 10);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				value = m_ReplyStack.pop_boolean();
				jsonResult.put("value", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * Same error handling as getBoolProperty; the result is 0 when the call fails with any code
	 * other than 603 or the reply cannot be read.
	 */
	protected int getIntProperty(int applicationId, String name)throws ToiInvalidArgumentException{
		int value = 0;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(name);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetIntProperty", 11);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				value = m_ReplyStack.pop_int();
				jsonResult.put("value", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * Returns null both on a non-603 call failure and on a reply that cannot be read.
	 */
	protected String getStringProperty(int applicationId, String name)throws ToiInvalidArgumentException{
		String value = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(name);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetStringProperty", 12);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				value = m_ReplyStack.pop_String();
				jsonResult.put("value", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * The reply is a count followed by that many strings. The result stays the initial empty list
	 * unless the whole sequence decodes.
	 */
	protected List<String> getStringSequenceProperty(int applicationId, String name)throws ToiInvalidArgumentException{
		List<String> values = new ArrayList<String>();
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(name);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetStringSequenceProperty", 13);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				List<String> sequenceResult = new ArrayList<String>();
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					sequenceResult.add(m_ReplyStack.pop_String());

				}
				Gson gson = new Gson();
				jsonResult.put("values", new JSONArray(gson.toJsonTree(sequenceResult).getAsJsonArray().toString()));
				values = sequenceResult;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return values;
	}
	/**
	 * Reply layout in pop order: the property count; for each property its value, then its name;
	 * then the state number, the application name and the application id. Any failure while
	 * reading sets the result back to null, so callers never see a partly filled info object. The
	 * exception is the state field, which is caught separately.
	 */
	protected ToiApplicationInfo getInfo(int applicationId)throws ToiInvalidArgumentException{
		ToiApplicationInfo applicationInfo = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetInfo", 14);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				applicationInfo = new ToiApplicationInfo();
				List<ToiApplicationProperty> sequenceResult = new ArrayList<ToiApplicationProperty>();
				// Number of property entries that follow before the state value.
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					ToiApplicationProperty element = new ToiApplicationProperty();
					// Value is popped before name. Swapping these two lines would silently
					// exchange the fields of every property.
					element.value = m_ReplyStack.pop_String();
					element.name = m_ReplyStack.pop_String();
					sequenceResult.add(element);

				}
				applicationInfo.properties = sequenceResult;
				// An unknown state value leaves the state unset but keeps reading the rest of the reply
				try {
					// An unknown number makes toEnum throw; this inner catch keeps the remaining
					// reads aligned so that name and id are still decoded.
					applicationInfo.state = ToiApplicationState.toEnum(m_ReplyStack.pop_int());
				} catch (Exception e) {
					e.printStackTrace();
				}
				applicationInfo.applicationName = m_ReplyStack.pop_String();
				applicationInfo.applicationId = m_ReplyStack.pop_int();
			} catch (Exception e) {
				e.printStackTrace();
				applicationInfo = null;
			}
		}
		return applicationInfo;
	}
	/**
	 * Only error code 611 is mapped here, to ToiUnhandledValueException; any other ToiException is
	 * thrown unchecked.
	 */
	protected void loadUri(String uri, String mimeType)throws ToiUnhandledValueException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_String(uri);
		m_ParameterStack.push_String(mimeType);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "LoadUri", 15);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 611) {
				throw ToiException.ConvertToToiUnhandledValueException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Takes no arguments and declares no checked exceptions. Any failure is printed and then
	 * rethrown as UndeclaredThrowableException.
	 */
	public void resetInputFocus(){
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ResetInputFocus", 16);
		}
		catch(ToiException e){
			e.printStackTrace();
			throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Like getOpenSourceLicenseText, this passes an extra 100000 argument to invokeCall. For each
	 * component the reply holds a count of referenced license ids, those ids, then the component's
	 * license title and license id. Call errors are printed, and the method returns an empty list
	 * when the call or decoding fails.
	 */
	public List<ToiOpenSourceComponentInfo> getOpenSourceComponentsInfo(){
		List<ToiOpenSourceComponentInfo> components = new ArrayList<ToiOpenSourceComponentInfo>();
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetOpenSourceComponentsInfo", 17, 100000);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				List<ToiOpenSourceComponentInfo> sequenceResult = new ArrayList<ToiOpenSourceComponentInfo>();
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					ToiOpenSourceComponentInfo element = new ToiOpenSourceComponentInfo();
					List<Integer> sequenceResult1 = new ArrayList<Integer>();
					JSONArray referencedLicensesArray = new JSONArray(sequenceResult1);
					// Count of referenced license ids for this component; these ints precede the
					// component's own license fields in the reply.
					int position1 = m_ReplyStack.pop_int();
					for (int i1 = 0; i1 < position1; i1++) {
						sequenceResult1.add(m_ReplyStack.pop_int());

					}
					element.referencedLicenses = sequenceResult1;
					// Fills the license object pre-created by the field initializer. The title is
					// read before the id, matching the order in getGenericOpenSourceLicensesInfo.
					element.license.title = m_ReplyStack.pop_String();
					element.license.id = m_ReplyStack.pop_int();
					sequenceResult.add(element);

				}
				Gson gson = new Gson();
				jsonResult.put("components", new JSONArray(gson.toJsonTree(sequenceResult).getAsJsonArray().toString()));
				components = sequenceResult;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return components;
	}
	/**
	 * The reply is a count followed by title and id pairs; a count of 1 then "X" and 3 gives one
	 * license with title "X" and id 3. Any failure yields an empty list.
	 */
	public List<ToiOpenSourceLicenseInfo> getGenericOpenSourceLicensesInfo(){
		List<ToiOpenSourceLicenseInfo> licenses = new ArrayList<ToiOpenSourceLicenseInfo>();
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetGenericOpenSourceLicensesInfo", 18);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				List<ToiOpenSourceLicenseInfo> sequenceResult = new ArrayList<ToiOpenSourceLicenseInfo>();
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					ToiOpenSourceLicenseInfo element = new ToiOpenSourceLicenseInfo();
					element.title = m_ReplyStack.pop_String();
					element.id = m_ReplyStack.pop_int();
					sequenceResult.add(element);

				}
				Gson gson = new Gson();
				jsonResult.put("licenses", new JSONArray(gson.toJsonTree(sequenceResult).getAsJsonArray().toString()));
				licenses = sequenceResult;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return licenses;
	}
	/**
	 * Error code 603 becomes ToiInvalidArgumentException. Other call errors are dropped, and the
	 * method returns null, as it also does when the reply cannot be read.
	 */
	public String getOpenSourceLicenseText(int licenseId)throws ToiInvalidArgumentException{
		String txt = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(licenseId);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetOpenSourceLicenseText", 19, 100000);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				txt = m_ReplyStack.pop_String();
				jsonResult.put("text", txt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return txt;
	}
	/**
	 * Wraps the single returned address in a ToiPrimaryApplication. The result is null when the
	 * call fails or the reply is unreadable.
	 */
	public ToiPrimaryApplication getPrimaryApplication(){
		ToiPrimaryApplication primaryApplication = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetPrimaryApplication", 20);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				String primaryApplicationAddress = m_ReplyStack.pop_String();
				jsonResult.put("primaryApplicationAddress", primaryApplicationAddress);
				primaryApplication = new ToiPrimaryApplication(primaryApplicationAddress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return primaryApplication;
	}
	/**
	 * All addresses are read first and then each is wrapped in a ToiSecondaryApplication. A
	 * failure in either step leaves the initial empty list as the result.
	 */
	public List<ToiSecondaryApplication> getSecondaryApplications(){
		List<ToiSecondaryApplication> secondaryApplications = new ArrayList<ToiSecondaryApplication>();
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "GetSecondaryApplications", 21);
		}
		catch(ToiException e){
			e.printStackTrace();
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				List<String> sequenceResult = new ArrayList<String>();
				int position = m_ReplyStack.pop_int();
				for (int i = 0; i < position; i++) {
					sequenceResult.add(m_ReplyStack.pop_String());

				}
				Gson gson = new Gson();
				jsonResult.put("secondaryApplicationAddresses", new JSONArray(gson.toJsonTree(sequenceResult).getAsJsonArray().toString()));
				List<ToiSecondaryApplication> applications = new ArrayList<ToiSecondaryApplication>();
				for(int i = 0; i < sequenceResult.size(); i++){
					applications.add(new ToiSecondaryApplication(sequenceResult.get(i)));
				}
				secondaryApplications = applications;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return secondaryApplications;
	}
	/**
	 * Pushes the key name and then the data. Error code 603 becomes ToiInvalidArgumentException
	 * and 610 becomes ToiUnavailableException. Any other ToiException is dropped, and the method
	 * returns null.
	 */
	public String signData(String keyName, String userData)throws ToiInvalidArgumentException, ToiUnavailableException{
		String signature = null;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_String(keyName);
		m_ParameterStack.push_String(userData);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "SignData", 22);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else if(e.getExceptionCode() == 610) {
				throw ToiException.ConvertToToiUnavailableException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				signature = m_ReplyStack.pop_String();
				jsonResult.put("signature", signature);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return signature;
	}
	/**
	 * A false result can also come from a call error other than 603 or 610, or from an unreadable
	 * reply. It does not on its own show that the signature failed verification.
	 */
	public boolean verifySignature(String keyName, String userData, String signature)throws ToiInvalidArgumentException, ToiUnavailableException{
		boolean isVerified = false;
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_String(keyName);
		m_ParameterStack.push_String(userData);
		m_ParameterStack.push_String(signature);
		BinIpcParameterStack m_ReplyStack = null;
		try{
			m_ReplyStack = this.invokeCall(m_ParameterStack, ToiInterfaceName, "VerifySignature", 23);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else if(e.getExceptionCode() == 610) {
				throw ToiException.ConvertToToiUnavailableException(e.getMessage());
			}
		}
		JSONObject jsonResult = new JSONObject();
		if(m_ReplyStack != null){
			try {
				isVerified = m_ReplyStack.pop_boolean();
				jsonResult.put("isVerified", isVerified);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isVerified;
	}
	/**
	 * The description string is the only argument; the error mapping matches the other void calls.
	 */
	public void injectKey(String description)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_String(description);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "InjectKey", 24);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Only the first add creates the shared observer, starts it, and registers its address with
	 * the service, passing 1 as the application id. Every call, including the first, then adds the
	 * listener to that observer.
	 */
	public void addEventListener(IToiApplicationListener listener)throws ToiInvalidArgumentException{
		if(observer == null){
			observer =  new ToiApplicationObserver();
			observer.startListener();
			registerObserver(1, this.observer.getAddress());

		}
		 observer.addListener(listener);
	}
	protected void registerObserver(int applicationId, String address)throws ToiInvalidArgumentException{
		BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_int(applicationId);
		m_ParameterStack.push_String(address);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "RegisterObserver", 25);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	/**
	 * Throws if no observer exists or the listener is null. removeListener returns the number of
	 * listeners still held. When that reaches zero, the observer is released with the service
	 * while its address is still valid, then stopped, then cleared so that the next add registers
	 * a fresh one.
	 */
	public void removeEventListener(IToiApplicationListener listener)throws ToiInvalidArgumentException{
		if((observer == null) || (listener == null))
		{
			throw new ToiInvalidArgumentException("listener is not added.");
		}
		else
		{
			int count = observer.removeListener(listener);
			if(count == 0){
				releaseObserver(this.observer.getAddress());
				this.observer.stopListener();
				this.observer = null;
			}
		}

	}
	/**
	 * Error code 603 becomes ToiInvalidArgumentException; any other ToiException is ignored, so
	 * removeEventListener still stops and clears the observer.
	 */
	protected void releaseObserver(String address)throws ToiInvalidArgumentException{
	  	BinIpcParameterStack m_ParameterStack = new BinIpcParameterStack();
		m_ParameterStack.push_String(address);
		try{
			this.invokeCall(m_ParameterStack, ToiInterfaceName, "ReleaseObserver", 26);
		}
		catch(ToiException e){
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
	}

}
