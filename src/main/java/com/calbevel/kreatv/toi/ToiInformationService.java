/*
 * Client-side proxy for a remote information service that stores named string objects. Each public
 * operation packs its arguments into a BinIpcParameterStack and sends them through the base
 * class's invokeCall, together with the interface name and a per-operation index. Where a reply is
 * expected, the method unpacks it from the returned stack. Remote error code 603 becomes
 * ToiInvalidArgumentException and 608 becomes ToiPermissionDeniedException, while other codes are
 * handled differently per method. Change notifications go through one lazily created
 * ToiInformationObserver: addEventListener starts and registers it, the subscribe methods send its
 * address to the service, and removeEventListener releases and drops it once removeListener
 * reports 0.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The observer field belongs to the instance, so every caller that reaches the object through
 * getInstance adds listeners to the same observer.
 */
public class ToiInformationService extends ToiServiceBase {
	
	// Constructor
	protected ToiInformationService() {
		// TOIINFORMATIONSERVICE_NAME is a compile-time constant, so it is already set when the
		// base constructor receives it, even though it is declared further down.
		super(TOIINFORMATIONSERVICE_NAME);
	}	
	
	/**
	 * Null until the first getInstance call; this class sets it once and never clears it.
	 */
	private static ToiInformationService instance;

	/**
	 * Synchronized on the class so two threads cannot both see null and each build an instance;
	 * every later call returns the same object.
	 */
	public static synchronized ToiInformationService getInstance() {
		if(null == instance) {
			instance = new ToiInformationService();
		}
		return instance;
	}	
	
	/**
	 * Object names for the fullName and path arguments below; they are dotted paths grouped by
	 * their first segment (cfg, cmd, const, var) and listed alphabetically.
	 */
	public static final String CFG_AUDIOOUTPUT_DOLBYDIGITAL_DOWNMIX = "cfg.audiooutput.dolbydigital.downmix";
	public static final String CFG_AUDIOOUTPUT_DOLBYDIGITAL_LFE = "cfg.audiooutput.dolbydigital.lfe";
	public static final String CFG_AUDIOOUTPUT_DOLBYDIGITAL_PASSTHROUGH_ENABLED = "cfg.audiooutput.dolbydigital.passthrough.enabled";
	public static final String CFG_AUDIOOUTPUT_DOLBYDIGITAL_DRC = "cfg.audiooutput.dolbydigital.drc";
	public static final String CFG_AUDIOOUTPUT_DOLBYVOLUME_ENABLED = "cfg.audiooutput.dolbyvolume.enabled";
	public static final String CFG_AUDIOOUTPUT_EBU_HDMIMODE = "cfg.audiooutput.ebu.hdmimode";
	public static final String CFG_BROWSER_USERAGENT = "cfg.browser.useragent";
	public static final String CFG_CA_EMM_SERVER = "cfg.ca.emm.server";
	public static final String CFG_CEC_OSD_NAME = "cfg.cec.osd.name";
	public static final String CFG_CONTENT_AGGREGATION_ENABLED = "cfg.content.aggregation.enabled";
	public static final String CFG_CONTENT_DISTRIBUTION_ENABLED = "cfg.content.distribution.enabled";
	public static final String CFG_DIAL_ENABLED = "cfg.dial.enabled";
	public static final String CFG_DLNA_DMR_ENABLED = "cfg.dlna.dmr.enabled";
	public static final String CFG_DLNA_DMR_FRIENDLYNAME = "cfg.dlna.dmr.friendlyname";
	public static final String CFG_DLNA_DMS_ENABLED = "cfg.dlna.dms.enabled";
	public static final String CFG_DLNA_DMS_FRIENDLYNAME = "cfg.dlna.dms.friendlyname";
	public static final String CFG_DVBS_LNB_LO_FREQUENCY = "cfg.dvbs.lnb.lo_frequency";
	public static final String CFG_EITCACHE_ANYLANGUAGE_ENABLED = "cfg.eitcache.anylanguage.enabled";
	public static final String CFG_EITCACHE_LANGUAGES = "cfg.eitcache.languages";
	public static final String CFG_EITCACHE_PARENTAL_RATING = "cfg.eitcache.parentalrating";
	public static final String CFG_FCC_CHANNELS = "cfg.fcc.channels";
	public static final String CFG_FRONTPANEL_INTENSITY = "cfg.frontpanel.intensity";
	public static final String CFG_HTTP_DNT_ENABLED = "cfg.http.dnt.enabled";
	public static final String CFG_INFOCAST = "cfg.infocast";
	public static final String CFG_INPUT_KEYMAP = "cfg.input.keymap";
	public static final String CFG_IP_DHCP_USERCLASS = "cfg.ip.dhcp.userclass";
	public static final String CFG_LOCALE_TIMEZONE = "cfg.locale.timezone";
	public static final String CFG_LOCALE_UI = "cfg.locale.ui";
	public static final String CFG_LOG_UPLOAD_ADDRESS = "cfg.log.upload.address";
	public static final String CFG_LOG_UPLOAD_ENDTIME = "cfg.log.upload.endtime";
	public static final String CFG_MEDIA_AUDIO_AUTOSELECTION = "cfg.media.audio.autoselection";
	public static final String CFG_MEDIA_AUDIO_FORMATPRIORITY = "cfg.media.audio.formatpriority";
	public static final String CFG_MEDIA_AUDIO_LANGUAGEPRIORITY = "cfg.media.audio.languagepriority";
	public static final String CFG_MEDIA_AUDIO_PRIORITYORDER = "cfg.media.audio.priorityorder";
	public static final String CFG_MEDIA_AUDIO_TYPEPRIORITY = "cfg.media.audio.typepriority";
	public static final String CFG_MEDIA_CHANNELTABLE = "cfg.media.channeltable";
	public static final String CFG_MEDIA_DASH = "cfg.media.dash";
	public static final String CFG_MEDIA_DASH_DRM = "cfg.media.dash.drm";
	public static final String CFG_MEDIA_DRM_CGMSA = "cfg.media.drm.cgmsa";
	public static final String CFG_MEDIA_DRM_MACROVISION = "cfg.media.drm.macrovision";
	public static final String CFG_MEDIA_HLS_LIVE_START_OFFSET = "cfg.media.hls.live_start_offset";
	public static final String CFG_MEDIA_HLS_SELECTION_MODE = "cfg.media.hls.selection_mode";
	public static final String CFG_MEDIA_RESOURCE_CONFLICTPOLICY = "cfg.media.resource.conflictpolicy";
	public static final String CFG_MEDIA_STREAMER = "cfg.media.streamer";
	public static final String CFG_MEDIA_SUBTITLING_AUTOSELECTION = "cfg.media.subtitling.autoselection";
	public static final String CFG_MEDIA_SUBTITLING_ENABLED = "cfg.media.subtitling.enabled";
	public static final String CFG_MEDIA_SUBTITLING_LANGUAGEPRIORITY = "cfg.media.subtitling.languagepriority";
	public static final String CFG_MEDIA_SUBTITLING_MODEPRIORITY = "cfg.media.subtitling.modepriority";
	public static final String CFG_MEDIA_SUBTITLING_TYPEPRIORITY = "cfg.media.subtitling.typepriority";
	public static final String CFG_MEDIA_TELETEXTSUBTITLING_TRANSPARENCY = "cfg.media.teletextsubtitling.transparency";
	public static final String CFG_MEDIA_TELETEXTSUBTITLING_VERTICALADJUSTMENT = "cfg.media.teletextsubtitling.verticaladjustment";
	public static final String CFG_MEDIA_TIMESHIFT_PLAYBACKPOLICY = "cfg.media.timeshift.playbackpolicy";
	public static final String CFG_MEDIA_TIMESHIFT_RECORDINGPOLICY = "cfg.media.timeshift.recordingpolicy";
	public static final String CFG_MEDIA_TTMLBITMAP_SCALING = "cfg.media.ttmlbitmap.scaling";
	public static final String CFG_NTP_MAXPOLL = "cfg.ntp.maxpoll";
	public static final String CFG_NTP_MINPOLL = "cfg.ntp.minpoll";
	public static final String CFG_NTP_RETRY_ATTEMPTS = "cfg.ntp.retry.attempts";
	public static final String CFG_NTP_RETRY_INTERVAL = "cfg.ntp.retry.interval";
	public static final String CFG_NTP_SERVERS = "cfg.ntp.servers";
	public static final String CFG_PORTAL_DISPLAYBUFFER_HD_HEIGHT = "cfg.portal.displaybuffer.hd.height";
	public static final String CFG_PORTAL_DISPLAYBUFFER_HD_WIDTH = "cfg.portal.displaybuffer.hd.width";
	public static final String CFG_PORTAL_DISPLAYBUFFER_SD_HEIGHT = "cfg.portal.displaybuffer.sd.height";
	public static final String CFG_PORTAL_DISPLAYBUFFER_SD_WIDTH = "cfg.portal.displaybuffer.sd.width";
	public static final String CFG_PORTAL_MASTERAUDIO = "cfg.portal.masteraudio";
	public static final String CFG_PORTAL_MEDIABUFFER_SIZE = "cfg.portal.mediabuffer.size";
	public static final String CFG_PORTAL_PROXYLIST = "cfg.portal.proxylist";
	public static final String CFG_PORTAL_RENDERINGBUFFER_HEIGHT = "cfg.portal.renderingbuffer.height";
	public static final String CFG_PORTAL_RENDERINGBUFFER_WIDTH = "cfg.portal.renderingbuffer.width";
	public static final String CFG_PORTAL_RENDERINGMODE_HD = "cfg.portal.renderingmode.hd";
	public static final String CFG_PORTAL_RENDERINGMODE_SD = "cfg.portal.renderingmode.sd";
	public static final String CFG_PORTAL_SPATIALNAVIGATION_ENABLED = "cfg.portal.spatialnavigation.enabled";
	public static final String CFG_PORTAL_STARTURL = "cfg.portal.starturl";
	public static final String CFG_PORTAL_SUBTITLES_ENABLED = "cfg.portal.subtitles.enabled";
	public static final String CFG_PORTAL_TIMELIMIT = "cfg.portal.timelimit";
	public static final String CFG_PORTAL_USERAGENT = "cfg.portal.useragent";
	public static final String CFG_PORTAL_WHITELISTURLS = "cfg.portal.whitelisturls";
	public static final String CFG_POWER_APD_TIMEOUT = "cfg.power.apd.timeout";
	public static final String CFG_STANDBY_ALLOWREBOOT = "cfg.standby.allowreboot";
	public static final String CFG_STANDBY_BOOTPOLICY = "cfg.standby.bootpolicy";
	public static final String CFG_SW_UPGRADE_AUTOPOLICY = "cfg.sw.upgrade.autopolicy";
	public static final String CFG_SW_UPGRADE_SOURCEPRIORITY = "cfg.sw.upgrade.sourcepriority";
	public static final String CFG_SYSTEM_FRIENDLYNAME = "cfg.system.friendlyname";
	public static final String CFG_UI_VERSION = "cfg.ui.version";
	public static final String CFG_WEBKIT_USERAGENT = "cfg.webkit.useragent";
	public static final String CMD_REBOOT = "cmd.reboot";
	public static final String CMD_REBOOTQUERY_MESSAGE = "cmd.rebootquery.message";
	public static final String CMD_REBOOTQUERY_RESPONSE = "cmd.rebootquery.response";
	public static final String CONST_ARCHITECTURE_DEVICE = "const.architecture.device";
	public static final String CONST_ARCHITECTURE_TOOLCHAIN = "const.architecture.toolchain";
	public static final String CONST_CAPABILITIES_ASSETSHARING = "const.capabilities.assetsharing";
	public static final String CONST_CAPABILITIES_MACROVISION = "const.capabilities.macrovision";
	public static final String CONST_CAPABILITIES_PIP = "const.capabilities.pip";
	public static final String CONST_DTCP_DEVICEID = "const.dtcp.deviceid";
	public static final String CONST_FW_VERSION = "const._fw.version";
	public static final String CONST_GOLDENIMAGE_VERSION = "const.goldenimage.version";
	public static final String CONST_HW_BLUETOOTH = "const.hw.bluetooth";
	public static final String CONST_HW_BOARDTYPE = "const.hw.boardtype";
	public static final String CONST_HW_CHIPSET = "const.hw.chipset";
	public static final String CONST_HW_MANUFACTURER = "const.hw.manufacturer";
	public static final String CONST_HW_OUI = "const.hw.oui";
	public static final String CONST_HW_PRODUCTNAME = "const.hw.productname";
	public static final String CONST_HW_SERIALNUMBER = "const.hw.serialnumber";
	public static final String CONST_HW_WIFI = "const.hw.wifi";
	public static final String CONST_IP_ETH0_MAC = "const.ip.eth0.mac";
	public static final String CONST_MEDIA_DRM_CGMSA = "const.media.drm.cgmsa";
	public static final String CONST_MEDIA_TIMESHIFTBUFFER_CONFIGSIZE = "const.media.timeshiftbuffer.configsize";
	public static final String CONST_MEDIA_TIMESHIFTBUFFER_CONFIGTIME = "const.media.timeshiftbuffer.configtime";
	public static final String CONST_NETFLIX_ESN = "const.netflix.esn";
	public static final String CONST_NETFLIX_MODEL = "const.netflix.model";
	public static final String CONST_NETFLIX_PROVISIONINGSTATUS = "const.netflix.provisioningstatus";
	public static final String CONST_NETFLIX_SW_VERSION = "const.netflix.sw.version";
	public static final String CONST_POWER_APD_DEFAULT = "const.power.apd.default";
	public static final String CONST_POWER_APD_MAX = "const.power.apd.max";
	public static final String CONST_POWER_LOWEST_PROFILE = "const.power.lowest.profile";
	public static final String CONST_SW_BRANCH = "const.sw.branch";
	public static final String CONST_SW_DATE = "const.sw.date";
	public static final String CONST_SW_HOST = "const.sw.host";
	public static final String CONST_SW_TIME = "const.sw.time";
	public static final String CONST_SW_USER = "const.sw.user";
	public static final String CONST_SW_VERSION = "const.sw.version";
	public static final String CONST_WIFI_WPS_ENABLED = "const.wifi.wps.enabled";
	/**
	 * Every object value in this class travels as a String, so these upper-case texts are offered
	 * for boolean-like objects.
	 */
	public static final String VALUE_FALSE = "FALSE";
	public static final String VALUE_TRUE = "TRUE";
	public static final String VAR_CAPABILITIES_DVR = "var.capabilities.dvr";
	public static final String VAR_CAPABILITIES_TIMESHIFT = "var.capabilities.timeshift";
	public static final String VAR_DVB_BARKER_STATUS = "var.dvb.barker.status";
	public static final String VAR_GATEWAY_MANUFACTUREROUI = "var.gateway.manufactureroui";
	public static final String VAR_GATEWAY_PRODUCTCLASS = "var.gateway.productclass";
	public static final String VAR_GATEWAY_SERIALNUMBER = "var.gateway.serialnumber";
	public static final String VAR_IO_STATE = "var.io.state";
	public static final String VAR_IP_DHCP_240 = "var.ip._dhcp.240";
	public static final String VAR_IP_DHCP_241 = "var.ip._dhcp.241";
	public static final String VAR_IP_DHCP_242 = "var.ip._dhcp.242";
	public static final String VAR_IP_DHCP_243 = "var.ip._dhcp.243";
	public static final String VAR_IP_ETH0_ADDR = "var.ip.eth0.addr";
	public static final String VAR_IP_METACHANNEL = "var.ip.metachannel";
	public static final String VAR_LOCAL_RESOURCE_URL = "var.local.resource.url";
	public static final String VAR_LOG_UPLOAD_STATUS = "var.log.upload.status";
	public static final String VAR_MEDIA_TIMESHIFTBUFFER_AVAILABILITY = "var.media.timeshiftbuffer.availability";
	public static final String VAR_MEDIA_TIMESHIFTBUFFER_SPACEREQUIRED = "var.media.timeshiftbuffer.spacerequired";
	public static final String VAR_NETFLIX_USER_REGISTERED = "var.netflix.user.registered";
	public static final String VAR_RCU_LOWBATTERY = "var.rcu.low_battery";
	public static final String VAR_REMOTEACCESS_WEBSOCKET_URL = "var.remoteaccess.websocket.url";
	public static final String VAR_SW_UPDATE = "var.sw.update";
	public static final String VAR_TIME_VALID = "var.time.valid";

	/**
	 * Storage codes sent by setObject, setObjects, set, unsetObject, unsetObjects and unset;
	 * getValue supplies the int pushed onto the stack.
	 */
	public enum ToiStorageType {
		STORAGE_PERMANENT(0x00),
		STORAGE_VOLATILE(0x01);
		
		ToiStorageType(int i) {
			mValue = i;
		}
		
		private int mValue;
		
		public int getValue() { return mValue; }
		/**
		 * Linear search over values(); a code with no matching constant, such as 2, throws a plain
		 * checked Exception rather than returning null.
		 */
		public static ToiStorageType toEnum(int i) throws Exception {
			for(ToiStorageType e : ToiStorageType.values()) {
				if(e.mValue == i) {
					return e;  	
			    }
			}
			throw new Exception("Unsupported enum value:" + i);	
		}
	}

	/**
	 * Per-object result code that get() reads back for each requested path, before that object's
	 * value and name.
	 */
	public enum ToiStatus {
		STATUS_OK(0x00),
		STATUS_NO_OBJECT(0x01),
		STATUS_NO_VALUE(0x02);
		
		ToiStatus(int i) {
			mValue = i;
		}
		
		private int mValue;
		
		public int getValue() { return mValue; }
		/**
		 * Same lookup as ToiStorageType.toEnum: 0, 1 and 2 map to the three constants and any
		 * other code throws, which get() catches per item.
		 */
		public static ToiStatus toEnum(int i) throws Exception {
			for(ToiStatus e : ToiStatus.values()) {
				if(e.mValue == i) {
					return e;  	
			    }
			}
			throw new Exception("Unsupported enum value:" + i);	
		}
	}

	/**
	 * One named object with public fields; set() reads name and value from each entry, and get()
	 * fills them from the reply.
	 */
	public static class ToiObject extends ToiStructureBase {
		public String name;
		public String value;

		/**
		 * Gson maps the JSON keys "name" and "value" onto the fields of the same names; a new Gson
		 * is created on each call.
		 */
		protected static ToiObject Builder(String jsonString) {
			return new Gson().fromJson(jsonString, ToiObject.class);
		}		
	}

	public static class ToiObjectInfo extends ToiStructureBase {
		/**
		 * The initializer lets get() assign objectItem.name and objectItem.value directly without
		 * creating the inner object first.
		 */
		public ToiObject objectItem = new ToiObject();
		/**
		 * Stays null when get() receives a status code that ToiStatus.toEnum rejects.
		 */
		public ToiStatus status;

		protected static ToiObjectInfo Builder(String jsonString) {
			return new Gson().fromJson(jsonString, ToiObjectInfo.class);
		}		
	}

	/**
	 * Used by addEventListener, both public subscribe overloads and removeEventListener; null
	 * means no observer has been started and registered with the service.
	 */
	protected ToiInformationObserver observer = null; 	
	protected static final String TOIINFORMATIONSERVICE_NAME = "InformationService";
	/**
	 * Passed as the interface argument of every invokeCall in this class, alongside an index from
	 * 0 to 13 that differs for each operation.
	 */
	protected static final String ToiInterfaceName = "IToiInformationService";
		

	/**
	 * Sends one name and pops a single boolean from the reply. Any ToiException from the call is
	 * printed and swallowed, leaving stackOut null, and a failed read is printed as well. In both
	 * cases the result is false, so false covers both "not defined" and a failed call.
	 */
	public boolean isObjectDefined (String fullName) {
		boolean bExist = false;
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		stackIn.push_String(fullName);
		
		BinIpcParameterStack stackOut = null;
		try {
			// Uses the four-argument invokeCall overload, without the explicit timeout that
			// getObject, getObjects and get pass.
			stackOut = invokeCall(stackIn, ToiInterfaceName, "IsObjectDefined", 0);
		}catch (ToiException e) {
			e.printStackTrace();
		}

		JSONObject paramIn = new JSONObject();
		if(stackOut != null) {
			try {
				//DeMarshalling Output parameters as JSON object.
				bExist = stackOut.pop_boolean();
				paramIn.put("exists", bExist);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return bExist;
	}

	/**
	 * Returns the object's value as a String, or null when the call fails with any code other than
	 * 603 or the reply cannot be read. Code 603 is rethrown as ToiInvalidArgumentException.
	 */
	public String getObject (String fullName) throws ToiInvalidArgumentException {
		String value = null;
		BinIpcParameterStack stackIn = new BinIpcParameterStack();
		// Explicit timeout handed to the five-argument invokeCall; getObjects and get pass the
		// same number.
		int timeout = 100000;

		//Marshalling Input parameters.
		stackIn.push_String(fullName);
		
		BinIpcParameterStack stackOut = null;
		try {
			stackOut = invokeCall(stackIn, ToiInterfaceName, "GetObject", 1, timeout);
		}catch (ToiException e) {
			// Only code 603 leaves the method by exception; any other ToiException code falls
			// through with stackOut still null.
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}

		JSONObject paramIn = new JSONObject();
		if(stackOut != null) {
			try {
				//DeMarshalling Output parameters as JSON object.
				value = stackOut.pop_String();
				paramIn.put("value", value);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return value;
	}

	/**
	 * Batch form of getObject. Names are pushed first and their count last, so ["a","b"] becomes
	 * "a","b",2 on the stack. The reply is read in the opposite layout: an int count first, then
	 * that many strings. When the call fails with a code other than 603, or the reply cannot be
	 * fully read, the method returns an empty list, not null.
	 */
	public List<String> getObjects (List<String> fullName) throws ToiInvalidArgumentException {
		List<String> values= new ArrayList<String>();
		BinIpcParameterStack stackIn = new BinIpcParameterStack();
		int timeout = 100000;

		//Marshalling Input parameters.
		for(int i = 0; i< fullName.size(); i++) {
			stackIn.push_String(fullName.get(i));
		}
		// The count follows the elements, the same layout every list argument in this class uses.
		stackIn.push_int(fullName.size());
		
		BinIpcParameterStack stackOut = null;
		try {
			stackOut = invokeCall(stackIn, ToiInterfaceName, "GetObjects", 2, timeout);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}

		JSONObject paramIn = new JSONObject();
		if(stackOut != null) {
			try {
				//DeMarshalling Output parameters as JSON object.
				values = new ArrayList<String>();
				// The loop is driven by the count in the reply, not by the size of the request, so
				// the result can hold a different number of entries than names were asked for.
				int sizeof_values = stackOut.pop_int();
				for(int i = 0; i < sizeof_values; i++) {
					values.add(stackOut.pop_String());
				}
				Gson gson = new Gson(); 
				// Any exception here, including one from the Gson-to-JSONArray conversion, sends
				// control to the catch below, which empties the list.
				paramIn.put("values", new JSONArray(gson.toJsonTree(values).getAsJsonArray().toString()));
			}catch (Exception e) {
				e.printStackTrace();
				// a partly read result is discarded
				values = new ArrayList<String>();
			}
		} 
		return values;
	}

	/**
	 * Pushes the name, the value and then the storage code from type.getValue(); a null type fails
	 * with NullPointerException before any call. Code 603 becomes ToiInvalidArgumentException, and
	 * every other ToiException is wrapped in the unchecked UndeclaredThrowableException. Nothing
	 * is read back.
	 */
	public void setObject (String fullName, String value, ToiStorageType type) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();
		
		//Marshalling Input parameters.
		stackIn.push_String(fullName);
		stackIn.push_String(value);
		stackIn.push_int(type.getValue());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "SetObject", 3);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Each list is sent as its own group of elements followed by its own count. For example, names
	 * n1,n2, values v1,v2 and types PERMANENT,VOLATILE produce "n1","n2",2,"v1","v2",2,0,1,2. The
	 * three lengths are sent as given and are not compared here. Errors are mapped as in
	 * setObject.
	 */
	public void setObjects (List<String> fullName, List<String> value, List<ToiStorageType> type) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		for(int i = 0; i< fullName.size(); i++) {
			stackIn.push_String(fullName.get(i));
		}
		stackIn.push_int(fullName.size());
		for(int i = 0; i< value.size(); i++) {
			stackIn.push_String(value.get(i));
		}
		stackIn.push_int(value.size());
		for(int i = 0; i < type.size(); i++) {
			stackIn.push_int(type.get(i).getValue());
		}
		stackIn.push_int(type.size());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "SetObjects", 4);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Removes one object from the chosen storage: pushes the name and then the storage code.
	 * Errors are mapped as in setObject.
	 */
	public void unsetObject (String fullName, ToiStorageType type) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();
		
		//Marshalling Input parameters.
		stackIn.push_String(fullName);
		stackIn.push_int(type.getValue());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "UnsetObject", 5);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Names and their count come first, then storage codes and their count, so ["a"] with
	 * [VOLATILE] becomes "a",1,1,1. Errors are mapped as in setObject.
	 */
	public void unsetObjects (List<String> fullName, List<ToiStorageType> type) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		for(int i = 0; i< fullName.size(); i++) {
			stackIn.push_String(fullName.get(i));
		}
		stackIn.push_int(fullName.size());
		for(int i = 0; i < type.size(); i++) {
			stackIn.push_int(type.get(i).getValue());
		}
		stackIn.push_int(type.size());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "UnsetObjects", 6);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Calls addEventListener first because that call creates, starts and registers the observer on
	 * first use; without it, observer could still be null and getAddress would throw
	 * NullPointerException. The observer's address then names this client in the SubscribeObject
	 * call, and the recursively flag is passed through unchanged.
	 */
	public void subscribeObject(IToiInformationListener listener, String fullName, boolean recursively) throws ToiInvalidArgumentException {
		//Adding event for the subscription.
		addEventListener(listener);

		String binderName = observer.getAddress();
		this.subscribeObject(binderName, fullName, recursively);
	}

	/**
	 * Pushes the observer address, the object name and the flag, in that order. Errors are mapped
	 * as in setObject.
	 */
	protected void subscribeObject (String binderName, String fullName, boolean recursively) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		stackIn.push_String(binderName);
		stackIn.push_String(fullName);
		stackIn.push_boolean(recursively);
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "SubscribeObject", 7);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Also goes through addEventListener, which adds the listener to the observer, creating and
	 * registering one if none exists, before the address is read. The listener itself is not
	 * removed here; removeEventListener does that.
	 */
	public void unsubscribeObject(IToiInformationListener listener, String fullNameWithWildcard) throws ToiInvalidArgumentException {
		//Adding event for the subscription.
		addEventListener(listener);

		String binderName = observer.getAddress();
		this.unsubscribeObject(binderName, fullNameWithWildcard);
	}

	/**
	 * Sends the observer address and the name pattern given as fullNameWithWildcard. Errors are
	 * mapped as in setObject.
	 */
	protected void unsubscribeObject (String binderName, String fullNameWithWildcard) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		stackIn.push_String(binderName);
		stackIn.push_String(fullNameWithWildcard);
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "UnsubscribeObject", 8);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Paths are pushed and then their count. The reply holds a count and, for each object, a
	 * status int, the value and then the name, so the pops must follow that layout. Code 608
	 * becomes ToiPermissionDeniedException; any other failure of the call yields an empty list.
	 */
	public List<ToiObjectInfo> get (List<String> paths) throws ToiPermissionDeniedException {
		List<ToiObjectInfo> objects= new ArrayList<ToiObjectInfo>();
		BinIpcParameterStack stackIn = new BinIpcParameterStack();
		int timeout = 100000;

		//Marshalling Input parameters.
		for(int i = 0; i< paths.size(); i++) {
			stackIn.push_String(paths.get(i));
		}
		stackIn.push_int(paths.size());
		
		BinIpcParameterStack stackOut = null;
		try {
			stackOut = invokeCall(stackIn, ToiInterfaceName, "Get", 9, timeout);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 608) {
				throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
			}
		}

		JSONObject paramIn = new JSONObject();
		if(stackOut != null) {
			try {
				//DeMarshalling Output parameters as JSON object.
				objects = new ArrayList<ToiObjectInfo>();
				int sizeof_objects = stackOut.pop_int();
				for(int i = 0; i < sizeof_objects; i++) {
					ToiObjectInfo item = new ToiObjectInfo();
					try {
						// An unknown status code is printed and skipped, leaving status null. The
						// value and name are still popped, so the following items stay aligned.
						item.status = ToiStatus.toEnum(stackOut.pop_int());
					}catch (Exception e) {
						e.printStackTrace();
					}
					// The value is popped before the name, whereas set() pushes the name before
					// the value.
					item.objectItem.value = stackOut.pop_String();
					item.objectItem.name = stackOut.pop_String();
					objects.add(item);
				}
				Gson gson = new Gson(); 
				// As in getObjects, an exception in this conversion also reaches the catch that
				// empties the list.
				paramIn.put("objects", new JSONArray(gson.toJsonTree(objects).getAsJsonArray().toString()));
			}catch (Exception e) {
				e.printStackTrace();
				// a partly read result is discarded
				objects = new ArrayList<ToiObjectInfo>();
			}
		} 
		return objects;
	}

	/**
	 * Each object contributes its name and then its value; the object count and the storage code
	 * follow. Two objects with VOLATILE give n1,v1,n2,v2,2,1. A null entry in objects throws
	 * NullPointerException when item.name is read. Code 608 is checked before 603, and any other
	 * ToiException is wrapped in UndeclaredThrowableException.
	 */
	public void set (List<ToiObject> objects, ToiStorageType storageType) throws ToiPermissionDeniedException, ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		for(int i = 0; i< objects.size(); i++) {
			ToiObject item = objects.get(i);
			stackIn.push_String(item.name);
			stackIn.push_String(item.value);
		}
		stackIn.push_int(objects.size());
		// One storage code is sent for the whole list, as the last parameter.
		stackIn.push_int(storageType.getValue());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "Set", 10);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 608) {
				throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
			}
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Sends the paths, their count and the storage code, so ["a","b"] with PERMANENT gives
	 * "a","b",2,0. Errors are mapped as in set().
	 */
	public void unset (List<String> paths, ToiStorageType storageType) throws ToiPermissionDeniedException, ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		for(int i = 0; i< paths.size(); i++) {
			stackIn.push_String(paths.get(i));
		}
		stackIn.push_int(paths.size());
		stackIn.push_int(storageType.getValue());
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "Unset", 11);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 608) {
				throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
			}
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Only a call made while observer is null creates and starts the observer and registers its
	 * address with the service under observer ID 1; every call then adds the listener. If
	 * registerObserver throws, observer is already assigned and started, so later calls skip
	 * registration and only add listeners.
	 */
	public void addEventListener(IToiInformationListener listener) throws ToiInvalidArgumentException {
		if(observer == null) {
			observer = new ToiInformationObserver();
			observer.startListener();

			//register binder address
			registerObserver(1, observer.getAddress());
		}
		observer.addListener(listener);
	}

	/**
	 * Sends the observer ID and then the address. Failures other than 603 are wrapped in
	 * UndeclaredThrowableException, which propagates out of addEventListener.
	 */
	protected void registerObserver (int observerID, String observerName) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		stackIn.push_int(observerID);
		stackIn.push_String(observerName);
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "RegisterObserver", 12);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}

	/**
	 * Throws ToiInvalidArgumentException when no observer exists or listener is null. When
	 * observer.removeListener returns 0, the observer is released on the service, stopped and
	 * dropped, so the next addEventListener starts and registers a fresh one.
	 */
	public void removeEventListener(IToiInformationListener listener) throws ToiInvalidArgumentException {
		if((observer == null) || (listener == null)) {
			throw new ToiInvalidArgumentException("listener is not added.");
		}

		int ret = observer.removeListener(listener);
		if(ret == 0) {
			// The address is read before stopListener runs and the field is cleared, because
			// releaseObserver needs it to name the observer to the service.
			String binderName = observer.getAddress();
			// unregister binder address
			releaseObserver(binderName);

			observer.stopListener();
			observer = null;
		}
	}

	/**
	 * Unlike the other void calls, only code 603 escapes here; other ToiException codes are
	 * swallowed. As a result, removeEventListener still stops and clears the observer after a
	 * failed release.
	 */
	protected void releaseObserver (String observerName) throws ToiInvalidArgumentException {
		BinIpcParameterStack stackIn = new BinIpcParameterStack();

		//Marshalling Input parameters.
		stackIn.push_String(observerName);
		
		try {
			invokeCall(stackIn, ToiInterfaceName, "ReleaseObserver", 13);
		}catch (ToiException e) {
			if(e.getExceptionCode() == 603) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
	}
}
