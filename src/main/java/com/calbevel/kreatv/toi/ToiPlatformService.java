package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the IToiPlatformService interface.
 * 
 */
public class ToiPlatformService extends ToiServiceBase
{
	/**  
	 * @brief reboot type enums
	 */ 
	public static enum ToiRebootType
	{
		/** @brief: Force Device to reboot now */
		REBOOT_TYPE_NOW(0),
		/** @brief: Indicate that Device should reboot at next enter standby */
		REBOOT_TYPE_AT_NEXT_STANDBY(1);
	
		private int mValue;
	
		private ToiRebootType(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiRebootType toEnum(int val)
				throws Exception
		{
			for (ToiRebootType e : ToiRebootType.values()) 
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
	 * @brief Reset Flags will be used in factory reset function
	 */ 
	public static enum ToiResetFlag
	{
		/** @brief: Remove persistent cookies */
		REMOVE_PERSISTENT_COOKIES(1<<1),             // 0x0002
		/** @brief: Remove portal databases */
		REMOVE_PORTAL_DATABASES(1<<2),               // 0x0004
		/** @brief: Remove persistent Information Objects */
		REMOVE_PERSISTENT_INFORMATION_OBJECTS(1<<3), // 0x0008
		/** @brief: Reset TR-069 data model */
		RESET_TR069_DATA_MODEL(1<<4),                // 0x0010
		/** @brief: Remove persistent CAS settings */
		REMOVE_PERSISTENT_CAS_SETTINGS(1<<5),        // 0x0020
		/** @brief: Remove the channels */
		REMOVE_CHANNELS(1<<6),                       // 0x0040
		/** @brief: Remove the timer bookings */
		REMOVE_BOOKINGS(1<<7),                       // 0x0080
		/** @brief: Remove all secondary application data */
		REMOVE_SECONDARY_APPLICATION_DATA(1<<8),     // 0x0100
		/** @brief: Remove active bootloader bypass configuration */
		REMOVE_BOOTLOADER_BYPASS(1<<9),              // 0x0200
		/** @brief: Reset RCU to factory paired/defaults */
		RESET_RCU_PAIRING(1<<10),                    // 0x0400
		/** @brief: Remove all DSMCC stored data */
		REMOVE_DSMCC_DATA(1<<11),                    // 0x0800
		/** @brief: Remove up to first page elements */
		REMOVE_UI(1<<12),                            // 0x1000
		/** @brief: Remove all possible states */
		FULL_RESET(0xffff);                          // 0xffff
	
		private int mValue;
	
		private ToiResetFlag(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiResetFlag toEnum(int val)
				throws Exception
		{
			for (ToiResetFlag e : ToiResetFlag.values()) 
			{
				if (e.mValue == val)
				{
					return e;
				}
			}
	
			throw new Exception("Unsupported enum value:" + val);
	
		}
	
	};

	protected ToiPlatformObserver observer = null;
	private static ToiPlatformService instance = null;

	protected static final String ToiInterfaceName = "IToiPlatformService";
	protected static final String TOIPLATFORMSERVICE_NAME = "PlatformService";
	
	protected ToiPlatformService() 
	{  
		super( TOIPLATFORMSERVICE_NAME );
	}
	
	public static synchronized ToiPlatformService getInstance()
	{
		if(instance == null)
		{
			instance = new ToiPlatformService();
		}
		return instance;
	}

	/**
	* @brief Reboot the Device. Errors are only logged.
	* @param type Indicate the reboot type  
	*/
	public void reboot(ToiRebootType type)
	{  
		BinIpcParameterStack parmStack = null;
	  
		int MethId = 0;
		MethId = 0;
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(type.getValue());
	  
		try 
		{
			invokeCall( parmStack, ToiInterfaceName, "Reboot", MethId);
		}
		catch( ToiException Ex )
		{
			Ex.printStackTrace();
			throw new UndeclaredThrowableException(Ex);
		}
	}

	/**
	* @brief Force the Device into the factory default state. i.e. return to a clean booted system with typical persistent data removed.
	* @param flags A bitset of ResetFlags which defines what is to be reset  
	*/
	public void factoryReset(int flags) throws ToiOperationNotSupportedException
	{  
		BinIpcParameterStack parmStack = null;
	  
		int MethId = 0;
		MethId = 1;
	  
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(flags);
	  
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "FactoryReset", MethId);
		}
		catch( ToiException Ex )
		{
			if ( Ex.getExceptionCode() == 607 )
				{throw ToiException.ConvertToToiOperationNotSupportedException(Ex.getMessage());}
			else throw new UndeclaredThrowableException(Ex);
		}
	}

	/**
	* @brief Create power control instance object to get power profile information of the Device .
	* @param samNode access mode
	* @return instance of power control.
	*/  
	public ToiPowerControl createPowerControlInstance(ToiPowerControl.ToiPowerProfileAccess samNode ) throws ToiInvalidArgumentException, ToiPermissionDeniedException
	{
		return createPowerControlInstance( 1, samNode);
	}
		
	/**
	* @brief Create power control instance object to get power profile information of the Device .
	* @param appID application ID
	* @param samNode access mode
	* @return instance of power control.
	*/  
	protected ToiPowerControl createPowerControlInstance(int appID, ToiPowerControl.ToiPowerProfileAccess samNode ) throws ToiInvalidArgumentException, ToiPermissionDeniedException
	{
		BinIpcParameterStack parmStack = null;
		BinIpcParameterStack parmOut = null;
	
		int MethId = 0;
		MethId = 2;
			
		parmStack = new BinIpcParameterStack();
		parmStack.push_int( appID );
		parmStack.push_int( samNode.getValue() );
	  
		try 
		{
			parmOut = invokeCall(parmStack, ToiInterfaceName, "CreatePowerControlInstance", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
			else if( Ex.getExceptionCode() == 608 )
				{throw ToiException.ConvertToToiPermissionDeniedException(Ex.getMessage());}
		}
	
		JSONObject data = new JSONObject();
		if( parmOut != null ) 
		{
			try
			{
				String address = parmOut.pop_String();
				data.put("address", address);
	
				return new ToiPowerControl( address );
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
		return null;
	}
	
	/**
	* @brief Returns a list of power control feature capabilities of this device
	* @return a list of power control feature capabilities of this device
	*/
	
	public List<ToiPowerControl.ToiPowerControllerInfo> getPowerControllerInfo()
	{
		BinIpcParameterStack parmStack = null;
		BinIpcParameterStack parmOut = null;
		int MethId = 0;
		MethId = 3;
  
		parmStack = new BinIpcParameterStack();
		
		try 
		{
			parmOut = invokeCall( parmStack, ToiInterfaceName, "GetPowerControllerInfo", MethId);
		}
		catch( ToiException Ex )
		{
			Ex.printStackTrace();
		}

		ArrayList<ToiPowerControl.ToiPowerControllerInfo> list = new ArrayList<ToiPowerControl.ToiPowerControllerInfo>();
		JSONObject data = new JSONObject();

		if( parmOut != null ) 
		{
			try
			{      
				ArrayList<ToiPowerControl.ToiPowerControllerInfo> mList =  new ArrayList<ToiPowerControl.ToiPowerControllerInfo>();

				int sz = parmOut.pop_int();		
				for(int i = 0 ; i < sz ; i++)
				{				
					ToiPowerControl.ToiPowerControllerInfo it = new ToiPowerControl.ToiPowerControllerInfo();	
					try { it.access = ToiPowerControl.ToiPowerProfileAccess.toEnum(parmOut.pop_int());}
					catch( Exception ex ){ ex.printStackTrace(); }			

					mList.add(it);
				}
			
				Gson gson = new Gson();
				data.put("infoSequence", new JSONArray(gson.toJsonTree(mList).getAsJsonArray().toString()));

				return mList;
			}
			catch( Exception ex)
			{
				ex.printStackTrace();	
				return list;
			}
		}
		else 
		{
			return list;
		}		
	}

	/**
	 * @brief register Platform Listener to receive events from the instance.
	 * @param CbListener TOI Profile Platform Listener
	 */ 
	public void addEventListener( IToiPlatformListener CbListener ) throws ToiInvalidArgumentException
	{	 
		if( observer == null)
		{
			observer = new ToiPlatformObserver( );
			observer.startListener( );
			registerObserver( 1, observer.getAddress( ) );
		}
		
		observer.addListener( CbListener );     
	}
	

	/**
	* @private Internal API.
	* @brief register ToiPlatformObserver.
	* @param appID application ID
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
 protected void registerObserver(int appID, String ipcFabricAddress) throws ToiInvalidArgumentException
 { 
     BinIpcParameterStack parmStack = null;
     
     int MethId = 0;
     MethId = 4;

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
	 * @brief remove listener from ToiPlatformObserver.
	 * @param CbListener TOI Profile Platform Listener to delete
	 */ 
	public void removeEventListener( IToiPlatformListener CbListener ) throws ToiInvalidArgumentException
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
	* @brief release ToiPlatformObserver.
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
 protected void releaseObserver(String ipcFabricAddress) throws ToiInvalidArgumentException
 { 
     BinIpcParameterStack parmStack = null;
     
     int MethId = 0;
     MethId = 5;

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
