package com.calbevel.kreatv.toi;

import java.lang.reflect.UndeclaredThrowableException;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * This interface is provided to receive power information of device.
 *
 */
public class ToiPowerControl extends ToiInstanceBase 
{
	/**
	 * @brief Enum giving access summary
	 */
	public static enum ToiPowerProfileAccess
	{
		/** @brief: Report power profile and ActionStatus information only */
		ACCESS_REPORT_ONLY(0),                 
		/** @brief: Additionally request to change power profile */
		ACCESS_REPORT_AND_REQUEST(1);
	
		private int mValue;
	
		private ToiPowerProfileAccess(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiPowerProfileAccess toEnum(int val)
				throws Exception
		{
			for (ToiPowerProfileAccess e : ToiPowerProfileAccess.values()) 
			{
				if (e.mValue == val)
				{
					return e;
				}
			}
	
			throw new Exception("Unsupported enum value:" + val);
	
		}
		
	};
 

	/**
	 * @brief Device power profile enum
	 */
	public static enum ToiPowerProfile
	{
		/** @brief: Enter active profile mode */
		PROFILE_ACTIVE(0),         
		/** @brief: Enter active-standby profile mode */
		PROFILE_ACTIVE_STANDBY(1), 
		/** @brief: Enter passive-standby profile mode */
		PROFILE_PASSIVE_STANDBY(2);
	
		private int mValue;
	
		private ToiPowerProfile(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiPowerProfile toEnum(int val)
				throws Exception
		{
			for (ToiPowerProfile e : ToiPowerProfile.values()) 
			{
				if (e.mValue == val)
				{
					return e;
				}
			}
	
			throw new Exception("Unsupported enum value:" + val);
	
		}
		
	};

	/**
	 * @brief The reason for the power state change
	 */
	public static enum ToiPowerProfileChangeReason
	{
		/** @brief: For standard/non-special cases */
		REASON_STANDARD(0),        
		/** @brief: Automatic power down */
		REASON_AUTO_POWER_DOWN(1), 
		/** @brief: The standby timer has expired */
		REASON_TIMER_EXPIRED(2),   
		/** @brief: Received a wakeup key from the Infrared driver */
		REASON_APPLICATION_KEY(3), 
		/** @brief: Wakeup from the network */
		REASON_NETWORK_WAKEUP(4);
	
		private int mValue;
	
		private ToiPowerProfileChangeReason(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiPowerProfileChangeReason toEnum(int val)
				throws Exception
		{
			for (ToiPowerProfileChangeReason e : ToiPowerProfileChangeReason.values()) 
			{
				if (e.mValue == val)
				{
					return e;
				}
			}
	
			throw new Exception("Unsupported enum value:" + val);
	
		}
		
	};
	
	/**
	 * @brief Struct giving the capability info of one power controller
	 */
	static public class ToiPowerControllerInfo extends ToiStructureBase
	{
		/** @brief Each power controller only understands one ACCESS level and that is described here */
		public ToiPowerProfileAccess access;
	
		protected static ToiPowerControllerInfo Builder(String AnyInfo )
		{
			Gson gson = new Gson();
			return  gson.fromJson( AnyInfo, ToiPowerControllerInfo.class);
		}
	};
	
	protected ToiPowerControlObserver observer = null;
 
	protected static final String ToiInterfaceName = "IToiPowerControl";
    
	protected ToiPowerControl(String objAddress) 
	{  
	   super(objAddress);
	}

	/**
	* @brief Client API to report current device power profile state to profile client initiating a profile change or significantly changing
	*        the power state without a request.
	* @param powerProfile The power profile to report
	*/
	public void reportPowerProfile(ToiPowerProfile powerProfile) throws ToiInvalidPreconditionException 
	{
		BinIpcParameterStack parmStack = null;
		int MethId = 0;
		MethId = 0;
		
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(powerProfile.getValue() );

		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "ReportPowerProfile", MethId );
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 604 )
			{throw ToiException.ConvertToToiInvalidPreconditionException(Ex.getMessage());}
			else throw new UndeclaredThrowableException(Ex);
		}

	}

	/**
	* @brief Client API to report that the previously reported profile, following a request, has now taken place.
	*/
	public void reportPowerProfileActionsComplete() throws ToiInvalidPreconditionException 
	{
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 1;
		
		parmStack = new BinIpcParameterStack();		
		
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "ReportPowerProfileActionsComplete", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 604 )
			{throw ToiException.ConvertToToiInvalidPreconditionException(Ex.getMessage());}
			else throw new UndeclaredThrowableException(Ex);
		}

	}

	/**
	* @brief Client API to request to the power manager to put the device into a power profile.
	* @param powerProfile The requested power profile
	* @param changeReason The reason for the change
	*/
	public void requestPowerProfile(ToiPowerProfile powerProfile, ToiPowerProfileChangeReason changeReason) throws ToiInvalidArgumentException, ToiPermissionDeniedException, ToiInvalidPreconditionException 
	{
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 2;
		
		parmStack = new BinIpcParameterStack();
		parmStack.push_int( powerProfile.getValue());
		parmStack.push_int( changeReason.getValue());
		
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "RequestPowerProfile", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
			else if( Ex.getExceptionCode() == 608 )
				{throw ToiException.ConvertToToiPermissionDeniedException(Ex.getMessage());}
			else if( Ex.getExceptionCode() == 604 )
				{throw ToiException.ConvertToToiInvalidPreconditionException(Ex.getMessage());}
			else throw new UndeclaredThrowableException(Ex);
		}
		
	}
	
	/**
	* @brief Client API to get the current power profile of the device
	* @return The current power profile, or null if it could not be retrieved
	*/
	public ToiPowerProfile getCurrentPowerProfile()
	{
			
		BinIpcParameterStack parmStack = null;
		BinIpcParameterStack parmOut = null;
		
		int MethId = 0;
		MethId = 3;
		
		parmStack = new BinIpcParameterStack();
		
		try 
		{
			parmOut = invokeCall(parmStack, ToiInterfaceName, "GetCurrentPowerProfile", MethId);
		}
		catch( ToiException Ex )
		{
			Ex.printStackTrace();
		}

		JSONObject data = new JSONObject();
		if( parmOut != null ) 
		{
			ToiPowerProfile res = null;
			try
			{
				try {
					res = ToiPowerProfile.toEnum(parmOut.pop_int());
					data.put("profile", res.getValue());
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
				
				return res;
			}
			catch( Exception ex)
			{
				ex.printStackTrace();	
				return null;
			}
		}
		else 
		{
			return null;
		}
	}

	/**
	* @brief Client API to set a timeout for the system to wakeup.
	* @param timeoutInSeconds timeout value
	*/
	public void setWakeupTimeout(int timeoutInSeconds) throws ToiInvalidPreconditionException 
	{
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 4;
		
		
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(timeoutInSeconds);
		
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "SetWakeupTimeout", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 604 )
			{throw ToiException.ConvertToToiInvalidPreconditionException(Ex.getMessage());}
			else throw new UndeclaredThrowableException(Ex);
		}

	}

	/**
	* @brief This API is used to release a power control instance.
	*/
	public void releaseInstance()
	{
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 5;
		
		parmStack = new BinIpcParameterStack();
				
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "ReleaseInstance", MethId);
		}
		catch( ToiException Ex )
		{
			Ex.printStackTrace();
		}

	}
	
	/**
	 * @brief register Power Control Listener to receive events from the instance.
	 * @param CbListener TOI Profile Power Control Listener
	 */ 
	public void addEventListener( IToiPowerControlListener CbListener ) throws ToiInvalidArgumentException
	{
		if(observer == null ) 
		{
			observer = new ToiPowerControlObserver( );
			observer.startListener();
			registerObserver(1, observer.getAddress() );
		}
		
		observer.addListener( CbListener );
	}

	/**
	* @private Internal API.
	* @brief register ToiPowerControlObserver.
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
 protected void registerObserver(int appID, String ipcFabricAddress) throws ToiInvalidArgumentException
 { 
     BinIpcParameterStack parmStack = null;
     
     int MethId = 0;
     MethId = 6;

     parmStack = new BinIpcParameterStack();
     parmStack.push_int(appID);
     parmStack.push_String(ipcFabricAddress);

     try {
              invokeCall(parmStack, ToiInterfaceName, "RegisterObserver", MethId);  
     }
	  catch(ToiException Ex)
	  {
			if(Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}		  
			else throw new UndeclaredThrowableException(Ex);
	  }
 }
	
	/**
	 * @brief remove listener from ToiPowerControlObserver.
	 * @param CbListener TOI Profile Power Control Listener to delete
	 */ 
	public void removeEventListener( IToiPowerControlListener CbListener ) throws ToiInvalidArgumentException
	{
		if( observer == null || CbListener == null)
		{
			throw new ToiInvalidArgumentException( "listener is not added." );
		}
		else 
		{
			if( observer.removeListener( CbListener ) == 0 )
			{
				releaseObserver( observer.getAddress( ) );
				observer.stopListener( );
				observer = null;
			}
		}
	}
 
  /**
	* @private Internal API.
	* @brief release ToiPowerControlObserver.
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
 protected void releaseObserver(String ipcFabricAddress) throws ToiInvalidArgumentException
 { 	 
     BinIpcParameterStack parmStack = null;
     
     int MethId = 0;
     MethId = 7;

     parmStack = new BinIpcParameterStack();
     parmStack.push_String(ipcFabricAddress);

     try {
              invokeCall(parmStack, ToiInterfaceName, "ReleaseObserver", MethId);  
     }
	  catch(ToiException Ex)
	  {
			if(Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}		  
	  }
 }
  	  
}
