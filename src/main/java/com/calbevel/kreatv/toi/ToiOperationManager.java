package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This interface is provided to query for information to associate with device initiated operation.
 *
 */
class ToiOperationManager extends ToiInstanceBase
{
	/** @brief Operation is not yet complete. Result can be requested later. */
	protected static final int OP_RESULT_NONE = 0;
	/** @brief Operation has failed. */
	public static final int OP_ERROR_FAILED = -1;
	/** @brief Operation has been cancelled. */
	public static final int OP_ERROR_CANCELLED = -2;

	static public class ToiProperty extends ToiStructureBase
	{
		public int id;
		public String  value;
	
		protected static ToiProperty Builder(String AnyInfo )
		{
			Gson gson = new Gson();
			return  gson.fromJson( AnyInfo, ToiProperty.class);
		}		
	};
	static public class ToiOperationInfo extends ToiStructureBase
	{
		public int            id;
		public String         userData;
		public ToiOperationState    state;
		public int            progress;
		public int            errorCode;
		public Optional<List < ToiProperty> >  properties = Optional.empty( );
	
		protected static ToiOperationInfo Builder(String AnyInfo )
		{
			Gson gson = new Gson();
			return  gson.fromJson( AnyInfo, ToiOperationInfo.class);
		}		
	};

	public static enum ToiOperationState
	{
		OPERATION_PENDING(0),
		OPERATION_COMPLETED(1),
		OPERATION_FAILED(2);
	
		private int mValue;
	
		private ToiOperationState(int v) 
		{
			this.mValue = v;
		}
	
		public int getValue()
		{
			return this.mValue;
		}
		
		public static ToiOperationState toEnum(int val)
				throws Exception
		{
			for (ToiOperationState e : ToiOperationState.values()) 
			{
				if (e.mValue == val)
				{
					return e;
				}
			}
	
			throw new Exception("Unsupported enum value:" + val);
	
		}
	};

	protected ToiOperationObserver observer = null;
 
	protected static final String ToiInterfaceName = "IToiOperationManager";
	 	  
	protected ToiOperationManager(String objAddress) 
	{  
	   super(objAddress);
	 }
	
	/**
	* @brief Creates a new operation instance.
	* @param userData String containing custom data which can be retrieved using getOperationInfo.      
	* @return The operation instance ID, or 0 if no result was received.
	*/
	public int createOperation(String userData) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException
	{   
	   return createOperation(1, userData);
	}
	
	/**
	* @private Internal API.
	*/
	protected int createOperation(int appID,String userData) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException
	{   
		int l_operationInstanceId = 0;
		JSONObject data = new JSONObject();
		
		int MethId = 0;
		BinIpcParameterStack parmStack = null;
		BinIpcParameterStack parmOut = null;
      
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(appID);
		parmStack.push_String(userData);
		MethId = 0;
		
		try {
			parmOut = invokeCall(parmStack, ToiInterfaceName, "CreateOperation", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
			else if( Ex.getExceptionCode() == 606)
				{throw ToiException.ConvertToToiNotEnoughResourcesException(Ex.getMessage());}
		}
	
		if( parmOut != null ) {
			try {
	
				l_operationInstanceId = (int) parmOut.pop_int();

				data.put( "operationId", l_operationInstanceId);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return 0;
			}
		}
	
		return l_operationInstanceId;
	}
  
	/**
	* @brief Indication to cancel the operation.      
	* @param operationInstanceId Operation instance id to cancel
	*/
	public void cancelOperation(int operationInstanceId) throws ToiInvalidArgumentException
	{      	 
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 1;
  
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(operationInstanceId);
	
	
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "CancelOperation", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
		}
  
	}
  
	/**
	* @brief Indication to release the operation.  This should be called after successfully processing the operation result.      
	* @param operationInstanceId Operation instance id to release
	*/
	public void releaseOperation(int operationInstanceId) throws ToiInvalidArgumentException
	{  
		BinIpcParameterStack parmStack = null;
		
		int MethId = 0;
		MethId = 2;
		
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(operationInstanceId);
	
		try 
		{
			invokeCall(parmStack, ToiInterfaceName, "ReleaseOperation", MethId);
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
		}
	}
	
	/**
	* @brief Retrieve the operation state and resulting application data.      
	* @param operationInstanceId ID of the operation to get information
	* @return The operation information, or null if it could not be retrieved
	*/
	public ToiOperationInfo getOperationInfo(int operationInstanceId) throws ToiInvalidArgumentException
	{   	   
	
		BinIpcParameterStack parmStack = null;
		BinIpcParameterStack parmOut = null;
		
		int MethId = 0;
		MethId = 3;
	
		parmStack = new BinIpcParameterStack();
		parmStack.push_int(operationInstanceId);
	
	
	
		try 				
		{
			ArrayList< ToiProperty > propList = new ArrayList< ToiProperty >();
			ToiOperationInfo rres = new ToiOperationInfo( );
			JSONObject data = new JSONObject();
		 
			parmOut = invokeCall(parmStack, ToiInterfaceName, "GetOperationInfo", MethId);
			if( parmOut != null ) 
			{
				try
				{				
					boolean isProp = parmOut.pop_boolean();
					if(  isProp )
					{
						int Sz = parmOut.pop_int();
						for( int idx = 0 ; idx < Sz ; idx++ )
						{
							ToiProperty it = new ToiProperty();
							it.value = parmOut.pop_String();
							it.id = parmOut.pop_int();							
							propList.add( it );
						}																		
						Gson gson = new Gson();
						data.put( "properties",	new JSONArray( gson.toJsonTree(propList).getAsJsonArray().toString() ) );
						rres.properties = Optional.of( propList );
					}
								
					rres.errorCode = parmOut.pop_int();
					rres.progress = parmOut.pop_int();
					try { rres.state = ToiOperationState.toEnum( parmOut.pop_int() );}
					catch(Exception Ex ){ Ex.printStackTrace();}
					rres.userData = parmOut.pop_String();
					rres.id = parmOut.pop_int();
	
				}
				catch(Exception Ex )
				{
					Ex.printStackTrace();
					return null;
				}
				return rres;
			}		
					
		}
		catch( ToiException Ex )
		{
			if( Ex.getExceptionCode() == 603)
				{throw ToiException.ConvertToToiInvalidArgumentException(Ex.getMessage());}
		}
	
		return null;
	}
	
	/**
	 * @brief register Operation Listener to receive operation state on the instance.
	 * @param CbListener TOI Profile Operation Listener
	 */ 
	public void addEventListener( IToiOperationListener CbListener ) throws ToiInvalidArgumentException
	{
		if(observer == null ) 
		{
			observer = new ToiOperationObserver( );
			observer.startListener();
			registerObserver(1, observer.getAddress( ) );
		}
		
		observer.addListener( CbListener );
	}

	/**
	* @private Internal API.
	* @brief register ToiOperationObserver.
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
	protected void registerObserver( int appID, String ipcFabricAddress ) throws ToiInvalidArgumentException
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
	 * @brief remove listener from ToiOperationObserver.
	 * @param CbListener TOI Profile Operation Listener to delete
	 */ 
	public void removeEventListener( IToiOperationListener CbListener ) throws ToiInvalidArgumentException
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
	* @brief release ToiOperationObserver.
	* @param ipcFabricAddress Address of the BIF channel associated with the listener
	*/
	protected void releaseObserver( String ipcFabricAddress ) throws ToiInvalidArgumentException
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
