/*
 * Client-side proxy for a remote frontend service. Each operation pushes its arguments onto a
 * BinIpcParameterStack, sends them with the inherited invokeCall under one interface name, turns
 * selected remote error codes into typed exceptions, and pops the reply in a fixed order into Java
 * objects. One shared instance comes from getInstance, and it holds the event observer as shared
 * state. LNB discovery runs asynchronously: an operation object supplies the id sent to the remote
 * start call, and when the result arrives it reads the configuration back by that same id. The
 * nested structures and bit-valued enums describe frontend status, capabilities and LNB settings.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every remote call here goes through ToiServiceBase.invokeCall and is a blocking round trip that
 * returns the reply stack. The one exception is startLnbDiscovery, whose result is delivered later
 * through its operation listener.
 */
public class ToiFrontendService extends ToiServiceBase {

	// CONSTANTS
	public final static int FRONTEND_ID_ANY_FREE = -1;
	protected static final String TOIFRONTENDSERVICE_NAME = "FrontendService" ;
	/**
	 * Passed with every invokeCall in this class, alongside the remote method name, so all calls
	 * address the same remote interface.
	 */
	protected static final String ToiInterfaceName = "IToiFrontendService" ;
	
	/**
	 * This is the only operation result code that the discovery readResult turns into a
	 * configuration; any other result code yields null.
	 */
	protected static final int OP_RESULT_LNB_CONFIGURATION = 3;

	//OperationManager error codes:
	public static final int OP_ERROR_NO_AVAILABLE_USERBANDS = -6;
	
	// EVENT OBSERVER
	protected ToiFrontendObserver observer = null;

	// MEMBERS
	private static ToiFrontendService instance;
	
	/**
	 * Callers outside the package and its subclasses must go through getInstance. The base class
	 * receives the service name.
	 */
	protected ToiFrontendService() {
		super(TOIFRONTENDSERVICE_NAME);
	}
	
	/**
	 * call to get singleton instance
	 * 
	 * @return ToiFrontendService instance object
	 */
	public static synchronized ToiFrontendService getInstance() {
		if (instance == null) {
			instance = new ToiFrontendService();
		}
		return instance;
	}
	
	/**
	 * Gets the operation manager object used for asynchronous operations.
	 * 
	 * @return ToiOperationManager object
	 */
	protected ToiOperationManager getOperationManager() {
		// GetOperationManager takes no arguments, so the input stack is sent empty.
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		BinIpcParameterStack outputParams = null;
		
		try {
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetOperationManager", 0);
		} catch (ToiException e) {
			e.printStackTrace();
		}
		
		JSONObject outputJson = new JSONObject();
		
		if ( outputParams != null ) {
			try {
				// The reply holds a single string, the address the manager proxy is built from. If
				// popping or construction throws, the method also returns null.
				String address = outputParams.pop_String();
				outputJson.put("address", address);
				
				return new ToiOperationManager(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	protected ToiDvbTScanner createDvbTScanner() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		// Uses application id 1 by default. Every other one-argument create method uses the same
		// default, and so does the client id in addEventListener.
		return createDvbTScanner(1);
	}
	
	/**
	 * Creates DVB-T scanner service object.
	 * 
	 * @param applicationId The identifier of the application.
	 *            
	 * @return ToiDvbTScanner representing the service object interface.
	 */
	protected ToiDvbTScanner createDvbTScanner(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(applicationId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// On failure, only codes 603, 606 and 607 become typed exceptions (invalid argument,
			// not enough resources, not supported). Any other ToiException leaves outputParams
			// null, and the method returns null.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "CreateDvbTScanner", 1);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 606 ) {
				throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				// The reply holds just the new scanner's address, which the ToiDvbTScanner proxy
				// wraps.
				String address = outputParams.pop_String();
				outputJson.put("scannerAddress", address);
				
				return new ToiDvbTScanner(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}


	public ToiDvbCScanner createDvbCScanner() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		// Same default application id of 1 as the other create methods, but this overload is
		// public.
		return createDvbCScanner(1);
	}
	
	protected ToiDvbCScanner createDvbCScanner(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(applicationId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// Follows the same pattern as the DVB-T creator. Only the remote method name and the
			// wrapper type differ, and the error-code mapping is identical.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "CreateDvbCScanner", 2);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 606 ) {
				throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				String address = outputParams.pop_String();
				outputJson.put("scannerAddress", address);
				
				return new ToiDvbCScanner(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	public ToiDvbSScanner createDvbSScanner() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		// Public entry point that uses the default application id.
		return createDvbSScanner(1);
	}
	
	protected ToiDvbSScanner createDvbSScanner(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(applicationId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// Same request shape as the other scanner creators: one int application id in, one
			// address string out.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "CreateDvbSScanner", 3);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 606 ) {
				throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				String address = outputParams.pop_String();
				outputJson.put("scannerAddress", address);
				
				return new ToiDvbSScanner(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}


	public ToiDvbIpScanner createDvbIpScanner() throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		// Public entry point that uses the default application id.
		return createDvbIpScanner(1);
	}
	
	protected ToiDvbIpScanner createDvbIpScanner(int applicationId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(applicationId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// Error codes outside 603, 606 and 607 are not rethrown, so the method returns null
			// for them.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "CreateDvbIpScanner", 4);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 606 ) {
				throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				String address = outputParams.pop_String();
				outputJson.put("scannerAddress", address);
				
				return new ToiDvbIpScanner(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	//FRONTEND DOWNLOADER:
	
	/**
	 * Creates frontend downloader object.
	 * 
	 * @param frontendId the identifier of the frontend
	 * @return a ToiFrontendDownloader object.
	 */
	protected ToiFrontendDownloader createFrontendDownloader(int frontendId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		// Fills in application id 1 ahead of the given frontend id.
		return createFrontendDownloader(1, frontendId);
	}
	
	/**
	 * Creates frontend downloader object.
	 * 
	 * @param applicationId The identifier of the application.
	 * @param frontendId the identifier of the frontend
	 * @return a ToiFrontendDownloader object.
	 */
	protected ToiFrontendDownloader createFrontendDownloader(int applicationId, int frontendId) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		// The application id goes on the stack before the frontend id. Swapping these pushes would
		// swap the two values the remote side receives.
		inputParams.push_int(applicationId);
		inputParams.push_int(frontendId);
		BinIpcParameterStack outputParams = null;
		
		try {
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "CreateFrontendDownloader", 5);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 606 ) {
				throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				String address = outputParams.pop_String();
				// The single reply string is the downloader's address.
				outputJson.put("downloaderAddress", address);
				
				return new ToiFrontendDownloader(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	//FRONTEND LIST:
	
	/**
	 * Get frontends.
	 * 
	 * @return The list of the frontend identifiers.
	 */
	public List<Integer> getFrontends() throws ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		BinIpcParameterStack outputParams = null;
		
		try {
			// Takes no arguments. Only code 607 is turned into an exception here.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetFrontends", 6);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		// Returned empty when the call fails with any other code or the reply cannot be read, so
		// this method yields an empty list rather than null.
		List<Integer> frontends = new ArrayList<Integer>();
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				List<Integer> identifiers = new ArrayList<Integer>();
				// The reply is a count followed by that many ints. For example, a count of 2
				// followed by 0 and 1 gives [0, 1], and a count of 0 gives an empty list.
				int identifiersLen = outputParams.pop_int();
				for ( int i=0; i<identifiersLen; i++ ) {
					int val = outputParams.pop_int();
					identifiers.add(val);
				}
				Gson jsonObject = new Gson();
				outputJson.put("identifiers", new JSONArray(jsonObject.toJsonTree(identifiers).getAsJsonArray().toString()));
				
				return identifiers;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return frontends;
	}

	//FRONTEND INFO:
	
	/**
	 * Returns information about represented frontend.
	 * 
	 * @param frontendId The identifier of the frontend.
	 * 
	 * @return ToiFrontendInfo. The structure representing frontend.
	 */
	public ToiFrontendInfo getFrontendInfo(int frontendId) throws ToiInvalidArgumentException, ToiNoDataException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(frontendId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// Maps 603 to invalid argument, 605 to no data and 607 to not supported. Other codes
			// end in a null result.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetFrontendInfo", 7);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 605 ) {
				throw ToiException.ConvertToToiNoDataException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				// Fields come off the stack in a fixed order. Each optional field is a boolean
				// flag, followed by its value only when the flag is true; mandatory fields have no
				// flag. Popping one field out of order would shift every later value.
				ToiFrontendInfo info = new ToiFrontendInfo();
				
				//POP OPTIONAL FIELDS:
				boolean valid = outputParams.pop_boolean();
				// If the flag is false, symbolRate keeps its empty default and the next pop reads
				// the polarization flag.
				if ( valid ) {
					info.symbolRate = Optional.of(outputParams.pop_long());
				}
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					ToiDvbSScanner.ToiPolarization polarization = null;
					try {
						// The int is popped before toEnum runs. So an unknown polarization code
						// still consumes its slot, and the later fields stay aligned.
						polarization = ToiDvbSScanner.ToiPolarization.toEnum(outputParams.pop_int());
						info.polarization = Optional.of(polarization);
					} catch (Exception e) {
						e.printStackTrace();
						// polarization is still null when toEnum threw, so ofNullable leaves the
						// field empty instead of throwing again.
						info.polarization = Optional.ofNullable(polarization);
					}
				}

				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.rFLevel = Optional.of(outputParams.pop_int());
				}
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.uncorrectedBlocks = Optional.of(outputParams.pop_int());
				}

				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.bitErrorRate = Optional.of(outputParams.pop_int());
				}
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.signalNoiseRatio = Optional.of(outputParams.pop_double());
				}
				// centerFrequency is mandatory, so no flag precedes it.
				info.centerFrequency = outputParams.pop_long();
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.quality = Optional.of(outputParams.pop_int());
				}
				// isLocked is a mandatory boolean and is read directly, with no presence flag.
				info.isLocked = outputParams.pop_boolean();
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.isLnbConnectionValid = Optional.of(outputParams.pop_boolean());
				}
				// isEnabled is mandatory and comes right after the optional LNB connection flag
				// and its value.
				info.isEnabled = outputParams.pop_boolean();
				
				//CAPABILITIES:
				ToiFrontendCapabilities caps = new ToiFrontendCapabilities();
				
				// The three masks are popped in this order: mode, bandwidth, system. Each mask ORs
				// together values of the matching enum. For example, a system mask of 10 is 2 | 8,
				// which is DVB_S plus DVB_T.
				caps.modulationModeMask = outputParams.pop_int();
				caps.channelBandwidthMask = outputParams.pop_int();
				caps.modulationSystemMask = outputParams.pop_int();
				
				info.frontendCapabilities = caps;
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					info.sessionId = Optional.of(outputParams.pop_int());
				}
				// The frontend id is the last value in the reply.
				info.id = outputParams.pop_int();
				
				return info;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	//LNB CONFIGURATION:
	
	/**
	 * Returns the LNB configuration.
	 * 
	 * @return ToiLnbConfiguration.
	 */
	public ToiLnbConfiguration getLnbConfiguration() throws ToiOperationNotSupportedException, ToiBusyException, ToiNoDataException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		BinIpcParameterStack outputParams = null;
		
		try {
			// Busy (601) is among the mapped codes here, along with not supported (607) and no
			// data (605).
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetLnbConfiguration", 8);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			} else if ( e.getExceptionCode() == 601 ) {
				throw ToiException.ConvertToToiBusyException(e.getMessage());
			} else if ( e.getExceptionCode() == 605 ) {
				throw ToiException.ConvertToToiNoDataException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				// Both optionals start empty and stay empty when their flag is false.
				ToiLnbConfiguration configuration = new ToiLnbConfiguration();
				
				//POP OPTIONAL FIELDS:
				boolean valid = outputParams.pop_boolean();
				if ( valid ) {
					List<ToiLnbSingleCableInfo> cableInfoList = new ArrayList<ToiLnbSingleCableInfo>();
					// Single-cable settings arrive as a count, then one frequency (long) and one
					// user band (int) per entry. For example, a count of 1, then 1210 and 2, gives
					// one entry with frequency 1210 and user band 2.
					int len = outputParams.pop_int();
					for ( int i=0; i<len; i++ ) {
						ToiLnbSingleCableInfo info = new ToiLnbSingleCableInfo();
						info.frequency = outputParams.pop_long();
						info.userBand = outputParams.pop_int();
						
						cableInfoList.add(info);
					}
					Gson jsonObject = new Gson();
					outputJson.put("singleCableSettings", new JSONArray(jsonObject.toJsonTree(cableInfoList).getAsJsonArray().toString()));
					
					configuration.singleCableSettings = Optional.of(cableInfoList);
				}
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					ToiLnbMode mode = null;
					try {
						// An unknown mode code is printed, and mode is left empty. Its int has
						// already been popped, so nothing later is misaligned.
						mode = ToiLnbMode.toEnum(outputParams.pop_int());
						configuration.mode = Optional.of(mode);
					} catch (Exception e) {
						e.printStackTrace();
						configuration.mode = Optional.ofNullable(mode);
					}
					
				}
				
				// The result may be an object with neither field set, if the reply carries only
				// false flags.
				return configuration;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Gets the result of the last LNB configuration discovery operation.
	 * 
	 * @param operationId the operation identifier which was passed to startLnbDiscovery(operationId, configurationHints).
	 * 
	 * @return ToiLnbConfiguration.
	 */
	protected ToiLnbConfiguration getLnbConfigurationResult(int operationId) throws ToiInvalidArgumentException, ToiNoDataException {
		// Called by the discovery operation's readResult with that operation's own id. It returns
		// the configuration that the discovery produced.
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(operationId);
		BinIpcParameterStack outputParams = null;
		
		try {
			// Maps only 603 and 605. Other failures return null.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetLnbConfigurationResult", 9);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 605 ) {
				throw ToiException.ConvertToToiNoDataException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			try {
				// Decodes the reply exactly as getLnbConfiguration does: a cable-settings flag and
				// list, then a mode flag and value.
				ToiLnbConfiguration configuration = new ToiLnbConfiguration();
				
				//POP OPTIONAL FIELDS:
				boolean valid = outputParams.pop_boolean();
				if ( valid ) {
					List<ToiLnbSingleCableInfo> cableInfoList = new ArrayList<ToiLnbSingleCableInfo>();
					int len = outputParams.pop_int();
					for ( int i=0; i<len; i++ ) {
						ToiLnbSingleCableInfo info = new ToiLnbSingleCableInfo();
						info.frequency = outputParams.pop_long();
						info.userBand = outputParams.pop_int();
						
						cableInfoList.add(info);
					}
					Gson jsonObject = new Gson();
					outputJson.put("singleCableSettings", new JSONArray(jsonObject.toJsonTree(cableInfoList).getAsJsonArray().toString()));
					
					configuration.singleCableSettings = Optional.of(cableInfoList);
				}
				
				valid = outputParams.pop_boolean();
				if ( valid ) {
					ToiLnbMode mode = null;
					try {
						mode = ToiLnbMode.toEnum(outputParams.pop_int());
						configuration.mode = Optional.of(mode);
					} catch (Exception e) {
						e.printStackTrace();
						configuration.mode = Optional.ofNullable(mode);
					}
					
				}
				
				return configuration;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	//LNB STATUS:
	
	/**
	 * Gets the status of LNB connected to the represented frontend.
	 * 
	 * @return ToiLnbStatus. The status of the LNB.
	 */
	public ToiLnbStatus getLnbStatus() throws ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		BinIpcParameterStack outputParams = null;
		
		try {
			// Takes no arguments. Only 607 is rethrown.
			outputParams = super.invokeCall(inputParams, ToiInterfaceName, "GetLnbStatus", 10);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
		}
		
		JSONObject outputJson = new JSONObject();

		if ( outputParams != null ) {
			ToiLnbStatus toiLnbStatus = null;
			try {
				// The reply is one int status code. An unknown code makes toEnum throw before the
				// assignment, so toiLnbStatus stays null and null is returned.
				toiLnbStatus = ToiLnbStatus.toEnum(outputParams.pop_int());
				outputJson.put("status", toiLnbStatus.getValue());
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}
			return toiLnbStatus;
		}
		
		return null;
	}

	//START LNB DISCOVERY:
	
	/**
	 * Starts async LNB discovery. Listener passed as a parameter will be invoked upon discovery
	 * finish to deliver the result.
	 * 
	 * 
	 * @param callback listener used to handle the operation result.
	 * @param configurationHints Some LnbConfiguration settings can be already known before blind LNB scanning.  
	 * 
	 * @return the asynchronous operation.	
	 */
	public IToiAsynchronousResultOperation<ToiFrontendService.ToiLnbConfiguration> startLnbDiscovery(IToiAsynchronousResultOperationListener<ToiFrontendService.ToiLnbConfiguration> callback, ToiLnbConfiguration configurationHints) throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException {
		
		// A fresh operation manager proxy is fetched for each discovery and handed to the new
		// operation.
		ToiOperationManager operationManager = getOperationManager();
		// The anonymous subclass supplies readResult. That is how a finished operation's result
		// code is turned into a configuration.
		ToiAsynchronousResultOperation<ToiLnbConfiguration> operation = new ToiAsynchronousResultOperation<ToiLnbConfiguration>(operationManager, callback) {

			@Override
			protected ToiFrontendService.ToiLnbConfiguration readResult(int operationResult) {
				// Only result code 3 fetches the configuration. Any other code, or a ToiException
				// while fetching, ends in null.
				switch (operationResult) {
				case OP_RESULT_LNB_CONFIGURATION:
					try {
						// getId is the same id sent to the remote start call below, so the service
						// returns this discovery's own result.
						return getLnbConfigurationResult(getId());
					} catch (ToiException e) {
						e.printStackTrace();
					}
				}
				
				return null;
			}
		};

		// The operation is built first so its id exists to send. If the remote start throws, the
		// exception propagates and the operation is never returned to the caller.
		startLnbDiscovery(operation.getId(), configurationHints);
		return operation;
	}
	
	//Called by the public startLnbDiscovery with the id of the created operation:
	protected void startLnbDiscovery(int operationId, ToiLnbConfiguration configurationHints) throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(operationId);

		// Each value is pushed before its presence flag, the reverse of the flag-then-value order
		// popped from replies. The flag has to be the last push for each optional.
		boolean valid = configurationHints.mode.isPresent();
		if ( valid ) {
			inputParams.push_int(configurationHints.mode.get().getValue());
		}
		inputParams.push_boolean(valid);
		
		valid = configurationHints.singleCableSettings.isPresent();
		if ( valid ) {
			// For example, with an empty mode and one entry (user band 1, frequency 1210), the
			// pushes after the id are: false, 1, 1210, 1, true. Within each entry, user band goes
			// before frequency, and the count follows all entries.
			for ( int i=0; i<configurationHints.singleCableSettings.get().size(); i++ ) {
				ToiLnbSingleCableInfo cableInfo = configurationHints.singleCableSettings.get().get(i);
				
				inputParams.push_int(cableInfo.userBand);
				inputParams.push_long(cableInfo.frequency);
			}
			inputParams.push_int(configurationHints.singleCableSettings.get().size());
		}
		inputParams.push_boolean(valid);
		
		try {
			// Failures are never swallowed here. Codes 603, 604 and 607 become typed exceptions,
			// and anything else is wrapped in an unchecked UndeclaredThrowableException.
			super.invokeCall(inputParams, ToiInterfaceName, "StartLnbDiscovery", 11);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			} else if ( e.getExceptionCode() == 604 ) {
				throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
			} else if ( e.getExceptionCode() == 607 ) {
				throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
		
	}
	
	//START LNB DISCOVERY END
	/**
	 * Register non blocking event listener.
	 * 
	 * @param l listener to receive frontend events
	 */
	public void addEventListener(IToiFrontendListener l) throws ToiInvalidArgumentException {
	    // The first listener creates and starts the observer, then registers its address remotely
	    // with client id 1. Later listeners only join the existing observer.
	    if ( observer == null ) {
	    	observer = new ToiFrontendObserver();
	    	observer.startListener();
			
			registerObserver(1, observer.getAddress());
	    }

		// Every listener, including the first, is added to the single shared observer.
		observer.addListener(l);
	}
		

	/**
	 * Pushes the client id, then the observer address. Code 603 becomes an invalid-argument
	 * exception; other failures are wrapped unchecked.
	 */
	protected void registerObserver(int clientId, String observerAddress) throws ToiInvalidArgumentException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_int(clientId);
		inputParams.push_String(observerAddress);

		try {
			super.invokeCall(inputParams, ToiInterfaceName, "RegisterObserver", 12);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
			else throw new UndeclaredThrowableException(e);
		}
	}
	
	
	/**
	 * Un-register event listener.
	 * 
	 * @param l listener to un-register
	 */
	public void removeEventListener(IToiFrontendListener l) throws ToiInvalidArgumentException {
		// Rejects a null listener, and any call made while no observer exists, including after the
		// last listener was already removed.
		if(observer == null || l == null) {
	    	throw new ToiInvalidArgumentException("listener is not added.");
	    }

		// When removeListener returns 0, the observer is released remotely, stopped and cleared.
		// The next addEventListener then builds and registers a new one.
		if (observer.removeListener(l) == 0) {
			releaseObserver(observer.getAddress());
			observer.stopListener();
			
			observer = null;
		}
	}

	/**
	 * Unlike registerObserver, this call ignores failures other than 603, so a failed release does
	 * not stop the local teardown.
	 */
	protected void releaseObserver(String observerAddress) throws ToiInvalidArgumentException {
		BinIpcParameterStack inputParams = new BinIpcParameterStack();
		inputParams.push_String(observerAddress);

		try {
			super.invokeCall(inputParams, ToiInterfaceName, "ReleaseObserver", 13);
		} catch (ToiException e) {
			if ( e.getExceptionCode() == 603 ) {
				throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
			}
		}
	}


	/**
	 * Gives information about frontend service object.
	 */
	public static class ToiFrontendInfo extends ToiStructureBase {
		public int id;
		public Optional<Integer> sessionId = Optional.empty();
		public boolean isLocked;
		public Optional<Integer> quality = Optional.empty();
		public Optional<Boolean> isLnbConnectionValid = Optional.empty();
		public boolean isEnabled;
		public ToiFrontendCapabilities frontendCapabilities;
		public long centerFrequency;
		
		public Optional<Double> signalNoiseRatio = Optional.empty();
		public Optional<Integer> rFLevel = Optional.empty();
		public Optional<Integer> uncorrectedBlocks = Optional.empty();
		public Optional<Integer> bitErrorRate = Optional.empty();
		public Optional<Long> symbolRate = Optional.empty();
		public Optional<ToiDvbSScanner.ToiPolarization> polarization = Optional.empty();

		/**
		 * These defaults describe an unlocked, disabled frontend with no capabilities until a
		 * reply overwrites them.
		 */
		public ToiFrontendInfo() {
			
			isLocked = false;
			isEnabled = false;
			frontendCapabilities = new ToiFrontendCapabilities();
			centerFrequency = 0;
			
		}
		/**
		 * Builds an instance from JSON text with Gson, matching JSON keys to the public field
		 * names.
		 */
		protected static ToiFrontendInfo Builder(String info) {
	        Gson gson = new Gson();
	        return gson.fromJson(info, ToiFrontendInfo.class);
		}
	}

	/**
	 * It holds information about frontend capabilities.
	 */
	public static class ToiFrontendCapabilities extends ToiStructureBase {
		/// Modulation system mask of modulation system which represents all supported modulation system.
		/// Use ToiModulationSystem to access its elements.
		public int modulationSystemMask;
		
		/// Channel bandwidth mask represents all supported channel bandwidth.
		/// Use ToiChannelBandwidth to access its elements.
		public int channelBandwidthMask;
		
		/// Modulation mode mask represents all supported modulation mode.
		 /// Use ToiModulationMode to access its elements.
		public int modulationModeMask;
		
		/**
		 * A zero mask means no capability bit is set.
		 */
		public ToiFrontendCapabilities() {
			
			modulationSystemMask = 0;
			channelBandwidthMask = 0;
			modulationModeMask = 0;
			
		}
		/**
		 * Gson counterpart to the wire decoding, for capabilities held as JSON text.
		 */
		protected static ToiFrontendCapabilities Builder(String info) {
	        Gson gson = new Gson();
	        return gson.fromJson(info, ToiFrontendCapabilities.class);
		}
	}

	/**
	 * Scanning mode the LNB used for scans in auto band/polarization selection mode. Notice that mode affects only automatic 
	 * selection mode, not explicit selection when caller might select any  supported polarization and any element from UserBands unless it has in use Frequency != 0.
	 * Data structure represents the configuration of the frontend which defines what parameters should be used in tuning operation.
	 * For instance to adjust LNBs settings the mode must be set.
	 */
	public static class ToiLnbConfiguration extends ToiStructureBase {
		/// Optional single cable settings used even in standard modes.
		/// It allows to set "band and frequency" on single cable standard LNB.
		/// For such LNB type is list should not be filed.
		public Optional<List<ToiLnbSingleCableInfo>> singleCableSettings = Optional.empty();
		
		/// Optional Mode specifies the general lnb mode expected. 
		public Optional<ToiLnbMode> mode = Optional.empty();
		
		/**
		 * Both optionals keep their empty defaults, which startLnbDiscovery reads as "no hint" for
		 * each setting.
		 */
		public ToiLnbConfiguration() {
		}
		
		protected static ToiLnbConfiguration Builder(String info) {
	        Gson gson = new Gson();
	        return gson.fromJson(info, ToiLnbConfiguration.class);
		}
	}

	/**
	 * Settings used for connecting current transponder to single cable LNB.
	 * Data structure representing frequency to band mapping for according lnb.
	 */
	public static class ToiLnbSingleCableInfo extends ToiStructureBase {
		/**
		 * Read from the wire as frequency then user band, and written in the opposite order as
		 * discovery hints.
		 */
		public long frequency;
		public int userBand;
		
		protected static ToiLnbSingleCableInfo Builder(String info) {
	        Gson gson = new Gson();
	        return gson.fromJson(info, ToiLnbSingleCableInfo.class);
		}
	}

	// **************************************************************************************
	/*
	 * PROTECTED DATA STRUCTURE
	 */
	protected static class ToiUpgradeInfo extends ToiStructureBase {
		/**
		 * A Gson-buildable pairing of an upgrade type and an id.
		 */
		public ToiUpgradeType type;

		public int id;

		protected static ToiUpgradeInfo Builder(String info) {
			Gson gson = new Gson();
			return gson.fromJson(info, ToiUpgradeInfo.class);
		}
	}
	
	// **************************************************************************************
	/*
	 * ENUMS
	 */
	public enum ToiModulationMode {
		/**
		 * Each constant is a single bit, so constants can be ORed into modulationModeMask. Test
		 * support with mask & getValue() != 0.
		 */
		CAPABILITY_MODULATION_QAM_16(1 << 0), 
		CAPABILITY_MODULATION_QAM_32(1 << 1), 
		CAPABILITY_MODULATION_QAM_64(1 << 2), 
		CAPABILITY_MODULATION_QAM_128(1 << 3),
		CAPABILITY_MODULATION_QAM_256(1 << 4),
		CAPABILITY_MODULATION_QPSK(1 << 5), 
		CAPABILITY_MODULATION_DVS178_QPSK(1 << 6), 
		CAPABILITY_MODULATION_PSK_8(1 << 7), 
		;
		
		private int mValue;

		private ToiModulationMode(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Matches only exact single values. A combined mask such as 36 (QAM_64 | QPSK) matches
		 * nothing and throws.
		 */
		public static ToiModulationMode toEnum(int value) throws Exception {
			for (ToiModulationMode enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}

	public enum ToiChannelBandwidth {
		/**
		 * Single-bit values that combine into channelBandwidthMask.
		 */
		CAPABILITY_BANDWIDTH_1_8MHZ(1 << 0), 
		CAPABILITY_BANDWIDTH_5MHZ(1 << 1),  
		CAPABILITY_BANDWIDTH_6MHZ(1 << 2), 
		CAPABILITY_BANDWIDTH_7MHZ(1 << 3), 
		CAPABILITY_BANDWIDTH_8MHZ(1 << 4), 
		;

		private int mValue;

		private ToiChannelBandwidth(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Linear search over the constants. Any value that is not exactly one constant's bit
		 * throws.
		 */
		public static ToiChannelBandwidth toEnum(int value) throws Exception {
			for (ToiChannelBandwidth enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}
	
	/**
	 * Single-bit values that combine into modulationSystemMask. DVB_IP occupies the highest bit,
	 * 1024.
	 */
	public enum ToiModulationSystem {
		CAPABILITY_SYSTEM_DVB_C(1 << 0), 
		CAPABILITY_SYSTEM_DVB_S(1 << 1), 
		CAPABILITY_SYSTEM_DVB_S2(1 << 2), 
		CAPABILITY_SYSTEM_DVB_T(1 << 3), 
		CAPABILITY_SYSTEM_ISDB_C(1 << 4), 
		CAPABILITY_SYSTEM_ISDB_S(1 << 5), 
		CAPABILITY_SYSTEM_ISDB_T(1 << 6), 
		CAPABILITY_SYSTEM_SBTVD(1 << 7), 
		CAPABILITY_SYSTEM_SCTE(1 << 8), 
		CAPABILITY_SYSTEM_ATSC(1 << 9), 
		CAPABILITY_SYSTEM_DVB_IP(1 << 10), 
		;

		private int mValue;

		private ToiModulationSystem(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Use this to convert a single bit taken from the mask, not the whole mask.
		 */
		public static ToiModulationSystem toEnum(int value) throws Exception {
			for (ToiModulationSystem enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}

	/**
	 * Codes 0 through 4 are what getLnbStatus pops and converts with toEnum.
	 */
	public enum ToiLnbStatus {
		/// LNB is fine.
		LNB_STATUS_OK(0),
		/// LNB is in discovery (Blind LNB scanning).
		LNB_STATUS_DISCOVERY(1),
		/// LNB configuration still not verified.
		LNB_STATUS_VERIFICATION(2),
		/// LNB in degraded mode.
		LNB_STATUS_DEGRADED(3),
		/// LNB is in error mode.
		LNB_STATUS_ERROR(4),
		;
		
		private int mValue;

		private ToiLnbStatus(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Throws for any code outside 0 to 4, which getLnbStatus turns into a null result.
		 */
		public static ToiLnbStatus toEnum(int value) throws Exception {
			for (ToiLnbStatus enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}

	/**
	 * Codes 0 through 4 are sent by startLnbDiscovery as getValue() and decoded with toEnum from
	 * configuration replies.
	 */
	public enum ToiLnbMode {
		/// This is default mode for standard LNB devices which uses single cable to transmit to signal.
		/// Notice that this might be used with single cable 
		LNB_MODE_STANDARD_1_CABLE(0),
		/// This is default mode for standard LNB devices.
		/// On such lnb atleast two cables must be used.
		/// One cable is used for C, C1 freqs. The other is used for D, D1 freqs.
		/// The LNB works with two userbands, one for each cable.
		LNB_MODE_STANDARD_2_CABLE(1),
		//LNB is wideband.
		LNB_MODE_WIDEBAND(2),
		//LNB is single cable - old version.
		LNB_MODE_SINGLE_CABLE_GEN_1(3),
		//LNB is single cable - new version allows to set userband frequency.
		LNB_MODE_SINGLE_CABLE_GEN_2(4),
		;
		
		private int mValue;

		private ToiLnbMode(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * An unmatched code throws. The configuration readers catch this and leave mode empty.
		 */
		public static ToiLnbMode toEnum(int value) throws Exception {
			for (ToiLnbMode enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}

	/**
	 * The two upgrade kinds carried by ToiUpgradeInfo.type.
	 */
	protected enum ToiUpgradeType {
		UPGRADE_TYPE_OPTIONAL(0), 
		UPGRADE_TYPE_MANDATORY(1), 
		;

		private int mValue;

		private ToiUpgradeType(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Throws for any value other than 0 or 1.
		 */
		public static ToiUpgradeType toEnum(int value) throws Exception {
			for (ToiUpgradeType enumObj : values()) {
				if (enumObj.mValue == value) {
					return enumObj;
				}
			}

			throw new Exception("Unsupported enum value:" + value);
		}
	}

}
