/*
 * Client-side proxy for a remote media session. Each call packs its arguments onto a
 * BinIpcParameterStack, sends it through the inherited invokeCall under the IToiMediaSession
 * interface name with a fixed method number, and unpacks the reply stack into Java values. Remote
 * failures arrive as ToiException and are mapped by numeric code to specific checked exceptions.
 * Unmapped codes either leave a default return value or become UndeclaredThrowableException,
 * depending on the method. Events go through one lazily created observer shared by all listeners;
 * the subscribe methods depend on that observer's address, so they add the listener first.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiMediaSession extends ToiInstanceBase
{
    /**
     * Interface name passed to invokeCall by most methods; the subscribe, unsubscribe, register
     * and release-observer calls pass the same text as a literal instead.
     */
    protected static final String ToiInterfaceName = "IToiMediaSession";

    /**
     * Session type codes; each is a different power of two (1, 2, 4, 8), so each occupies its own
     * bit.
     */
    public final static int TYPE_PLAYER = 1;
    public final static int TYPE_RECORDER = 2;
    public final static int TYPE_CONSUMER = 4;
    public final static int TYPE_PRODUCER = 8;
    public final static int INVALID_SESSION_ID = -1;
    /**
     * Shared by every listener of this session; null until the first addEventListener, and set
     * back to null once removeEventListener drops the last listener, so a non-null value means an
     * observer has been created and registered.
     */
    protected ToiMediaSessionObserver observer = null;

    /**
     * Session states as exchanged over IPC; getValue gives the wire integer and toEnum maps it
     * back.
     */
    public enum ToiState
    {
        STATE_CONNECTING(0),
        STATE_RUNNING(1),
        STATE_FAILED(2),
        STATE_CLOSED(3);

        private int mValue;

        ToiState(int value)
        {
            mValue = value;
        }

        public int getValue() { return mValue; }

        /**
         * Linear search over the constants; a value outside 0..3 throws, e.g. toEnum(4) raises
         * "Unsupported enum value:4", which getState catches and turns into a null result.
         */
        public static ToiState toEnum(int value) throws Exception
        {
            for (ToiState type : ToiState.values())
            {
                if (type.mValue == value)
                {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Per-parameter result code filled in by getParameters; toEnum throws for any value other than
     * 0 or 1.
     */
    public enum ToiStatus
    {
        STATUS_OK(0),
        STATUS_NO_PARAMETER(1);

        private int mValue;

        ToiStatus(int value)
        {
            mValue = value;
        }

        public int getValue() { return mValue; }

        public static ToiStatus toEnum(int value) throws Exception
        {
            for (ToiStatus type : ToiStatus.values())
            {
                if (type.mValue == value)
                {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Cipher algorithm codes sent by setDecryptionCipher through getValue; toEnum rejects anything
     * outside 0..4.
     */
    protected enum ToiCipher
    {
        CIPHER_NONE(0),
        CIPHER_DVB_CSA(1),
        CIPHER_ARIB_MULTI2(2),
        CIPHER_AES_128(3),
        CIPHER_TRIPLE_DES(4);

        private int mValue;

        ToiCipher(int value)
        {
            mValue = value;
        }

        public int getValue() { return mValue; }

        public static ToiCipher toEnum(int value) throws Exception
        {
            for (ToiCipher type : ToiCipher.values())
            {
                if (type.mValue == value)
                {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Block mode codes 0..5, pushed as the second of the three mode integers in
     * setDecryptionCipher.
     */
    protected enum ToiCipherBlockMode
    {
        CIPHER_BLOCK_MODE_NONE(0),
        CIPHER_BLOCK_MODE_ECB(1),
        CIPHER_BLOCK_MODE_CBC(2),
        CIPHER_BLOCK_MODE_CFB(3),
        CIPHER_BLOCK_MODE_OFB(4),
        CIPHER_BLOCK_MODE_CTR(5);

        private int mValue;

        ToiCipherBlockMode(int value)
        {
            mValue = value;
        }

        public int getValue() { return mValue; }

        public static ToiCipherBlockMode toEnum(int value) throws Exception
        {
            for (ToiCipherBlockMode type : ToiCipherBlockMode.values())
            {
                if (type.mValue == value)
                {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Residue handling codes 0..4, pushed last by setDecryptionCipher.
     */
    protected enum ToiCipherResidueMode
    {
        CIPHER_RESIDUE_MODE_NONE(0),
        CIPHER_RESIDUE_MODE_FRONT(1),
        CIPHER_RESIDUE_MODE_BACK(2),
        CIPHER_RESIDUE_MODE_CTS(3),
        CIPHER_RESIDUE_MODE_OFB(4);

        private int mValue;

        ToiCipherResidueMode(int value)
        {
            mValue = value;
        }

        public int getValue() { return mValue; }

        public static ToiCipherResidueMode toEnum(int value) throws Exception
        {
            for (ToiCipherResidueMode type : ToiCipherResidueMode.values())
            {
                if (type.mValue == value)
                {
                    return type;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Name/value pair used both to send parameters in setParameters and to hold replies inside
     * ToiParameterInfo.
     */
    public static class ToiParameter extends ToiStructureBase
    {
        public String name;
        public String value;

        /**
         * Gson maps JSON members onto the public fields by name; a member absent from the JSON
         * leaves its field null.
         */
        protected static ToiParameter Builder(String jsonString)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiParameter.class);
        }
    }

    public static class ToiParameterInfo extends ToiStructureBase
    {
        /**
         * Creates the nested parameter eagerly so getParameters can assign name and value without
         * a null check; Gson also uses this no-argument constructor, so JSON lacking a parameter
         * member still gives a non-null, empty parameter.
         */
        public ToiParameterInfo()
        {
            parameter = new ToiParameter();
        }

        public ToiStatus status;
        public ToiParameter parameter;

        protected static ToiParameterInfo Builder(String jsonString)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiParameterInfo.class);
        }
    }

    /**
     * Stream identifiers returned by getStreamInfo, filled in the order transportStreamId then
     * programNumber.
     */
    public static class ToiStreamInfo extends ToiStructureBase
    {
        public int transportStreamId;
        public int programNumber;

        protected static ToiStreamInfo Builder(String jsonString)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiStreamInfo.class);
        }
    }

    /**
     * Protected, so only this package or subclasses can create sessions.
     */
    protected ToiMediaSession(String objAddress)
    {
        super(objAddress);
    }

    /**
     * Method number 0 with an empty argument stack; every failure is only printed, so a failed
     * call returns 0, which a caller cannot tell apart from an id of 0.
     */
    public int getId()
    {
        JSONObject respJson = new JSONObject();
        int result = 0;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        try
        {
            // The final argument is this method's number in the remote interface; across this
            // class the numbers run 0 through 20 in declaration order.
            resp = invokeCall(stack, ToiInterfaceName, "GetId", 0);
        }
        catch (ToiException te)
        {
            te.printStackTrace();
        }

        // resp stays null whenever invokeCall threw, so the default 0 is returned.
        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_int();

                //parameters to json
                respJson.put("id", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Code 609 becomes ToiSessionViolationException; any other error code is swallowed and the
     * method returns 0.
     */
    public int getType() throws ToiSessionViolationException
	{
        JSONObject respJson = new JSONObject();
        int result = 0;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "GetType", 1);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            // Only 609 is mapped; with no default branch, other codes fall out of the switch and
            // execution continues with resp still null.
            switch (errCode)
            {
                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_int();

                //parameters to json
                respJson.put("type", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

	/**
	 * Same error mapping as getType; a failure with another code, or a failed pop, returns null.
	 */
	public String getUrl() throws ToiSessionViolationException
	{
        JSONObject respJson = new JSONObject();
        String result = null;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "GetUrl", 2);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_String();

                //parameters to json
                respJson.put("url", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Remote errors are only printed and give null; an unknown state integer makes toEnum throw
     * inside the try, which also leaves the result null instead of propagating.
     */
    public ToiState getState()
	{
        JSONObject respJson = new JSONObject();
        ToiState result = null;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "GetState", 3);
        }
        catch (ToiException te)
        {
            te.printStackTrace();
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                int tempState = resp.pop_int();
                // If toEnum throws, the following getValue call is skipped, so result is never
                // dereferenced while null.
                result = ToiState.toEnum(tempState);

                //parameters to json
                respJson.put("state", result.getValue());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Adds code 605 as ToiNoDataException next to the 609 mapping; any other code returns null.
     */
    public ToiStreamInfo getStreamInfo() throws ToiNoDataException, ToiSessionViolationException
	{
		JSONObject respJson = new JSONObject();
        ToiStreamInfo result = null;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "GetStreamInfo", 4);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 605:
                {
                    throw ToiException.ConvertToToiNoDataException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                // Built locally and assigned to result only after both pops succeed, so a reply
                // lacking programNumber yields null rather than a half-filled object.
                ToiStreamInfo info = new ToiStreamInfo();

                //stack to parameters
                info.transportStreamId = resp.pop_int();
                info.programNumber = resp.pop_int();

                result = info;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
	}

    /**
     * Pushes, in fixed order, pid, then buf, mask and filter each followed by filter_size, then
     * one more filter_size, then data_socket. All three arrays are pushed with filter_size as
     * their length. Codes 603, 606 and 609 map to checked exceptions; any other failure returns 0,
     * and on success the relay id from the reply is returned.
     */
    public int addSectionDataRelay(int pid, byte[] buf, byte[] mask, byte[] filter, int filter_size, String data_socket) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiSessionViolationException
	{
        JSONObject respJson = new JSONObject();
        int result = 0;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;
        stack.push_int(pid);
        // Each binary value is followed by its length; mask and filter repeat this pattern.
        stack.push_binary(buf, filter_size);
        stack.push_int(filter_size);
        stack.push_binary(mask, filter_size);
        stack.push_int(filter_size);
        stack.push_binary(filter, filter_size);
        stack.push_int(filter_size);
        // A second filter_size in a row comes just before data_socket as part of the pushed
        // sequence.
        stack.push_int(filter_size);
        stack.push_String(data_socket);

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "AddSectionDataRelay", 5);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 606:
                {
                    throw ToiException.ConvertToToiNotEnoughResourcesException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_int();

                //parameters to json
                respJson.put("dataRelayId", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pushes the packet index then data_socket and returns the relay id from the reply. Codes 603,
     * 606 and 609 map to checked exceptions; any other code yields 0.
     */
    public int addPacketDataRelay(int index, String data_socket) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException, ToiSessionViolationException
	{
        JSONObject respJson = new JSONObject();
        int result = 0;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;
        stack.push_int(index);
        stack.push_String(data_socket);

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "AddPacketDataRelay", 6);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 606:
                {
                    throw ToiException.ConvertToToiNotEnoughResourcesException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_int();

                //parameters to json
                respJson.put("dataRelayId", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Unlike the getters, this void method cannot signal failure through a default value, so
     * unmapped error codes are wrapped in the unchecked UndeclaredThrowableException.
     */
    public void removeDataRelay(int data_relay_id) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_int(data_relay_id);

        try
        {
            invokeCall(stack, ToiInterfaceName, "RemoveDataRelay", 7);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            // Reached only for codes other than 603 and 609, since both of those cases throw.
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Sends one name and returns its value string; 603 and 609 map to checked exceptions, and
     * other failures return null.
     */
    public String getParameter(String name) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
		JSONObject respJson = new JSONObject();
        String result = null;

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;
        stack.push_String(name);

        try
        {
            resp = invokeCall(stack, ToiInterfaceName, "GetParameter", 8);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        if (resp != null)
        {
            try
            {
                //stack to parameters
                result = resp.pop_String();

                //parameters to json
                respJson.put("value", result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pushes every requested name followed by the count; a reply of N entries is read as N records
     * of status, value and name, in that order. An empty request list still sends the count 0.
     */
    public List<ToiParameterInfo> getParameters(List<String> parameters) throws ToiSessionViolationException
	{
		JSONObject respJson = new JSONObject();
        List<ToiParameterInfo> result = new ArrayList<>();

        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        BinIpcParameterStack resp = null;

        // Elements first and count last; setParameters, subscribeParameters, unsubscribeParameters
        // and setDecryptionCipher use the same layout.
        for (int i = 0; i < parameters.size(); i++)
        {
            stack.push_String(parameters.get(i));
        }

        stack.push_int(parameters.size());

        try
        {
            // The only call in this class that passes a fifth argument, 25000, to invokeCall.
            resp = invokeCall(stack, ToiInterfaceName, "GetParameters", 9, 25000);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
        }

        // result starts as an empty list and is replaced only after the whole reply is parsed, so
        // a null resp or any failure while reading gives an empty list, never a partial one.
        if (resp != null)
        {
            try
            {
                List<ToiParameterInfo> parameterInfos = new ArrayList<ToiParameterInfo>();

                //stack to parameters
                int resultSize = resp.pop_int();

                for (int i = 0; i < resultSize; i++)
                {
                    ToiParameterInfo element = new ToiParameterInfo();

                    // A bad status code is caught here, leaving status null while the loop still
                    // pops value and name, so later records stay aligned with the reply.
                    try
                    {
                        int tempValue = resp.pop_int();
                        element.status = ToiStatus.toEnum(tempValue);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Value is popped before name; swapping these pops would store each
                    // parameter's name as its value and the reverse.
                    String valueValue = resp.pop_String();
                    element.parameter.value = valueValue;
                    String nameValue = resp.pop_String();
                    element.parameter.name = nameValue;

                    //add to list
                    parameterInfos.add(element);
                }

                //list to json
                Gson gsonObj = new Gson();
                // Gson turns the list into a JSON tree, and the org.json array is rebuilt from its
                // text; an exception here still leaves result empty because the assignment comes
                // after.
                JsonArray jsonParameterInfos = gsonObj.toJsonTree(parameterInfos).getAsJsonArray();
                respJson.put("parameters", new JSONArray(jsonParameterInfos.toString()));

                result = parameterInfos;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pushes name then value. Along with 603 and 609, code 608 maps to
     * ToiPermissionDeniedException, and other codes are wrapped unchecked.
     */
    public void setParameter(String name, String value) throws ToiInvalidArgumentException, ToiPermissionDeniedException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(name);
        stack.push_String(value);

        try
        {
            invokeCall(stack, ToiInterfaceName, "SetParameter", 10);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 608:
                {
                    throw ToiException.ConvertToToiPermissionDeniedException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Each parameter is pushed as name then value, followed by the count; e.g. two pairs give
     * name1, value1, name2, value2, 2. A null list throws NullPointerException before any call is
     * made.
     */
    public void setParameters(List<ToiParameter> params) throws ToiInvalidArgumentException, ToiPermissionDeniedException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();

        for (int i = 0; i < params.size(); i++)
        {
            ToiParameter element = params.get(i);
            stack.push_String(element.name);
            stack.push_String(element.value);
        }

        stack.push_int(params.size());

        try
        {
            invokeCall(stack, ToiInterfaceName, "SetParameters", 11);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 608:
                {
                    throw ToiException.ConvertToToiPermissionDeniedException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * addEventListener runs first because it creates the observer on first use; reading
     * observer.getAddress() before that would dereference a null field.
     */
    protected void subscribeParameter(IToiMediaSessionListener listener, String name) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        addEventListener(listener);
        subscribeParameter(observer.getAddress(), name);
	}

    /**
     * Lower-level form taking an explicit observer address; pushes the address then the name, maps
     * 603 and 609, and wraps other codes.
     */
    protected void subscribeParameter(String mediaSessionObserverAddress, String name) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(mediaSessionObserverAddress);
        stack.push_String(name);

        try
        {
            invokeCall(stack, "IToiMediaSession", "SubscribeParameter", 12);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Same ordering as subscribeParameter: the listener is added, creating and registering the
     * observer if needed, before its address is read.
     */
    protected void subscribeParameters(IToiMediaSessionListener listener, List<String> names) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        addEventListener(listener);
        subscribeParameters(observer.getAddress(), names);
    }

    /**
     * Pushes the address, then each name, then the count, e.g. address, "a", "b", 2.
     */
    protected void subscribeParameters(String mediaSessionObserverAddress, List<String> names) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(mediaSessionObserverAddress);

        for (int i = 0; i < names.size(); i++)
        {
            stack.push_String(names.get(i));
        }

        stack.push_int(names.size());

        try
        {
            invokeCall(stack, "IToiMediaSession", "SubscribeParameters", 13);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Also calls addEventListener, so the observer exists when its address is read and the
     * listener is added to it as part of this call.
     */
    protected void unsubscribeParameter(IToiMediaSessionListener listener, String name) throws ToiInvalidArgumentException, ToiSessionViolationException
    {
        addEventListener(listener);
        unsubscribeParameter(observer.getAddress(), name);
    }

    /**
     * Counterpart of the single-name subscribe, using method number 14; pushes address then name.
     */
    protected void unsubscribeParameter(String mediaSessionObserverAddress, String name) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(mediaSessionObserverAddress);
        stack.push_String(name);

        try
        {
            invokeCall(stack, "IToiMediaSession", "UnsubscribeParameter", 14);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Adds the listener first so observer is non-null before observer.getAddress() is read.
     */
    protected void unsubscribeParameters(IToiMediaSessionListener listener, List<String> names) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        addEventListener(listener);
        unsubscribeParameters(observer.getAddress(), names);
	}

    /**
     * Address, names, then the count, the same layout as subscribeParameters.
     */
    protected void unsubscribeParameters(String mediaSessionObserverAddress, List<String> names) throws ToiInvalidArgumentException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(mediaSessionObserverAddress);

        for (int i = 0; i < names.size(); i++)
        {
            stack.push_String(names.get(i));
        }

        stack.push_int(names.size());

        try
        {
            invokeCall(stack, "IToiMediaSession", "UnsubscribeParameters", 15);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Pushes the PIDs, their count, then the three codes as integers from getValue; a null enum
     * argument throws NullPointerException before the call. Code 607 maps to
     * ToiOperationNotSupportedException and 609 to ToiSessionViolationException; other codes are
     * wrapped unchecked.
     */
    protected void setDecryptionCipher(List<Integer> piPidArray, ToiCipher algorithm, ToiCipherBlockMode cipherBlockMode, ToiCipherResidueMode cipherResidueMode) throws ToiOperationNotSupportedException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();

        for (int i = 0; i < piPidArray.size(); i++)
        {
            stack.push_int(piPidArray.get(i));
        }

        stack.push_int(piPidArray.size());
        stack.push_int(algorithm.getValue());
        stack.push_int(cipherBlockMode.getValue());
        stack.push_int(cipherResidueMode.getValue());

        try
        {
            invokeCall(stack, ToiInterfaceName, "SetDecryptionCipher", 16);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 607:
                {
                    throw ToiException.ConvertToToiOperationNotSupportedException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Push order: PIDs, their count, the boolean flag, then four byte arrays each followed by
     * streamSize, then one more streamSize. All four arrays are pushed with streamSize as their
     * length. Error mapping matches setDecryptionCipher.
     */
    protected void setDecryptionKeys(List<Integer> piPidArray, boolean isOddEvenSamePidData, byte[] pui8EvenKeyStream, byte[] pui8EvenIvStream, byte[] pui8OddKeyStream, byte[] pui8OddIvStream, int streamSize) throws ToiOperationNotSupportedException, ToiSessionViolationException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();

        for (int i = 0; i < piPidArray.size(); i++)
        {
            stack.push_int(piPidArray.get(i));
        }

        stack.push_int(piPidArray.size());
        stack.push_boolean(isOddEvenSamePidData);
        stack.push_binary(pui8EvenKeyStream, streamSize);
        stack.push_int(streamSize);
        stack.push_binary(pui8EvenIvStream, streamSize);
        stack.push_int(streamSize);
        stack.push_binary(pui8OddKeyStream, streamSize);
        stack.push_int(streamSize);
        stack.push_binary(pui8OddIvStream, streamSize);
        stack.push_int(streamSize);
        // A second streamSize in a row ends the sequence, as the extra filter_size does in
        // addSectionDataRelay.
        stack.push_int(streamSize);

        try
        {
            invokeCall(stack, ToiInterfaceName, "SetDecryptionKeys", 17);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 607:
                {
                    throw ToiException.ConvertToToiOperationNotSupportedException(te.getMessage());
                }

                case 609:
                {
                    throw ToiException.ConvertToToiSessionViolationException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

    /**
     * Method number 18 with no arguments; any failure is only printed, so the caller gets no
     * signal. The local observer field is not touched here.
     */
    public void releaseInstance()
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();

        try
        {
            invokeCall(stack, ToiInterfaceName, "ReleaseInstance", 18);
        }
        catch (ToiException te)
        {
            te.printStackTrace();
        }
    }

	/**
	 * The first call creates the observer, starts it, and registers its address remotely with
	 * request id 1; later calls only add the listener to the existing observer.
	 */
	public void addEventListener(IToiMediaSessionListener listener) throws ToiInvalidArgumentException
	{
        if (null == observer)
        {
            observer = new ToiMediaSessionObserver();
            observer.startListener();

            registerObserver(1, observer.getAddress());
        }

        observer.addListener(listener);
	}

    /**
     * Pushes the request id then the address; only 603 is mapped, and every other error code is
     * wrapped unchecked.
     */
    protected void registerObserver(int int32RequestId, String i8obs_address) throws ToiInvalidArgumentException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_int(int32RequestId);
        stack.push_String(i8obs_address);

        try
        {
            invokeCall(stack, "IToiMediaSession", "RegisterObserver", 19);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }
            }
            throw new UndeclaredThrowableException(te);
        }
    }

	/**
	 * Throws ToiInvalidArgumentException when no observer exists or the listener is null. When
	 * removeListener returns 0, the observer is released remotely, stopped and cleared, so the
	 * next addEventListener builds and registers a fresh one.
	 */
	public void removeEventListener(IToiMediaSessionListener listener) throws ToiInvalidArgumentException
	{
        if (observer == null || listener == null  )
            throw new ToiInvalidArgumentException("listener is not added.");

        if (0 == observer.removeListener(listener))
        {
            // The remote release comes before the local stop and the clearing of the field; if
            // releaseObserver throws, observer stays set and its listener is not stopped.
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /**
     * Unlike the other void calls, error codes other than 603 are ignored here rather than
     * wrapped, so removeEventListener still goes on to stop and clear the observer after such
     * failures.
     */
    protected void releaseObserver(String i8obs_address) throws ToiInvalidArgumentException
	{
        //parameters to stack
        BinIpcParameterStack stack = new BinIpcParameterStack();
        stack.push_String(i8obs_address);

        try
        {
            invokeCall(stack, "IToiMediaSession", "ReleaseObserver", 20);
        }
        catch (ToiException te)
        {
            //parse exception
            int errCode = te.getExceptionCode();

            switch (errCode)
            {
                case 603:
                {
                    throw ToiException.ConvertToToiInvalidArgumentException(te.getMessage());
                }
            }
        }
    }
}
