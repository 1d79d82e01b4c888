/*
 * Client-side proxy for a remote content service. Each public call packs its arguments onto a
 * BinIpcParameterStack and sends them through the inherited invokeCall under the
 * IToiContentService interface name with a fixed method number. Where the service answers, the
 * reply is unpacked from a result stack. The search, getContent, setProperties, removeProperties
 * and remove calls first create an asynchronous operation object and send its id with the request;
 * search and getContent results are fetched later through getContentInfoResult when that operation
 * reports result 1. Remote error codes become typed exceptions, and one shared observer, created
 * by the first addEventListener and released when its last listener goes, receives content events.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Every remote call in this class goes through invokeCall, which is not defined here and so comes
 * from ToiServiceBase or its ancestors; the constructor hands the service name to that base.
 */
public class ToiContentService extends ToiServiceBase {

    /**
     * Property ids are plain strings. Nothing in this class checks an id sent in conditions, sort
     * rules, requested properties or ToiProperty entries against these constants, so any string
     * reaches the service unchanged.
     */
    public static final String PROPERTY_CONTENT_URI = "uri";
    public static final String PROPERTY_CONTENT_TYPE = "type";
    public static final String PROPERTY_CONTENT_TITLE = "title";
    public static final String PROPERTY_CONTENT_TIMESTAMP = "timestamp";
    public static final String PROPERTY_CONTENT_FILESIZE = "filesize";
    public static final String PROPERTY_CONTENT_DURATION = "duration";
    public static final String PROPERTY_CONTENT_LONGDESCRIPTION = "longdescription";
    public static final String PROPERTY_CONTENT_DESCRIPTION = "description";
    public static final String PROPERTY_CONTENT_CLEARCONTENT = "clearcontent";
    public static final String PROPERTY_CONTENT_RECORDING_ERROR = "recordingerror";
    public static final String PROPERTY_CONTENT_RECORDING_ID = "recordingid";
    public static final String PROPERTY_CONTENT_SERIES_ID = "seriesid";
    public static final String PROPERTY_CONTENT_MEDIAPROFILE = "mediaprofile";
    public static final String PROPERTY_CONTENT_BROKEN = "broken";
    public static final String PROPERTY_CONTENT_HIDDEN = "hidden";
    public static final String PROPERTY_CONTENT_LOST_AND_FOUND = "lostandfound";
    public static final String PROPERTY_CONTENT_DVB_NID = "nid";
    public static final String PROPERTY_CONTENT_DVB_TSID = "tsid";
    public static final String PROPERTY_CONTENT_DVB_SID = "sid";
    public static final String PROPERTY_CONTENT_DVB_LCN = "lcn";
    public static final String PROPERTY_CONTENT_DVB_GENERAL_ORDER = "generalorder";
    public static final String PROPERTY_CONTENT_DVB_ORDER_BY_TYPE = "orderbytype";
    public static final String PROPERTY_CONTENT_DVB_NETWORK_NAME = "networkname";
    public static final String PROPERTY_CONTENT_DVB_DSD = "dsd";
    public static final String PROPERTY_CONTENT_DVB_EVENT_TYPE = "eventtype";
    public static final String PROPERTY_CONTENT_END_TIMESTAMP = "endtimestamp";
    public static final String PROPERTY_CONTENT_FREE = "free";
    public static final String PROPERTY_CONTENT_PARTIAL = "partial";
    public static final String PROPERTY_CONTENT_SUBTITLE_LANGUAGES = "subtitlelanguages";
    public static final String PROPERTY_CONTENT_AUDIO_LANGUAGES = "audiolanguages";
    public static final String PROPERTY_CONTENT_DVB_MULTILINGUAL_SERVICE_NAME = "multilingualservicename";
    public static final String PROPERTY_CONTENT_DVB_ALTERNATIVE_LCN = "alternativelcn";
    public static final String PROPERTY_CONTENT_DVB_ONID = "onid";
    public static final String PROPERTY_CONTENT_DVB_MODULATION_FORMAT = "modulationformat";
    public static final String PROPERTY_CONTENT_DVB_SYMBOL_RATE = "symbolrate";
    public static final String PROPERTY_CONTENT_DVB_FREQUENCY = "frequency";
    public static final String PROPERTY_CONTENT_DVB_MODULATION_SYSTEM = "modulationsystem";
    public static final String PROPERTY_CONTENT_DVB_PARENTAL_RATING = "parentalrating";
    public static final String PROPERTY_CONTENT_DVB_RUNNING_STATUS = "runningstatus";
    public static final String PROPERTY_CONTENT_DVB_EXTENDED_INFO = "extendedinfo";
    public static final String PROPERTY_CONTENT_DVB_CLASSIFICATION = "classification";
    public static final String PROPERTY_CONTENT_DVB_SERVICE_PROVIDER = "serviceprovider";
    public static final String PROPERTY_CONTENT_DVB_SERVICE_TYPE = "servicetype";
    public static final String PROPERTY_SOURCE_MAX_LIMIT = "maxlimit";
    /**
     * Source type strings. getSources fills ToiSourceInfo.type with the raw string from the reply,
     * so compare it against these with equals rather than by reference.
     */
    public static final String CONTENT_SOURCE_TYPE_CHANNEL = "channel";
    public static final String CONTENT_SOURCE_TYPE_DVR = "dvr";
    public static final String CONTENT_SOURCE_TYPE_EPG = "epg";

    /**
     * The readResult overrides in search and getContent compare the finished operation's result
     * code with this value. Any other code yields an empty list without a further remote call.
     */
    protected static final int OP_RESULT_CONTENT_INFO = 1;

    /**
     * Passed to the ToiServiceBase constructor as this service's name.
     */
    protected final static String TOICONTENTSERVICE_NAME = "ContentService";
    /**
     * Sent as the interface name with every invokeCall in this class. The integer after each
     * method name runs from 0 to 12, a different one for each remote method called here.
     */
    protected final static String ToiInterfaceName = "IToiContentService";

    /**
     * The wire value of each constant is its ordinal, so VIDEO is 0, AUDIO is 1 and IMAGE is 2.
     * Inserting or reordering constants changes the numbers exchanged with the service.
     */
    public enum ToiContentType
    {
        CONTENT_TYPE_VIDEO, // 0
        CONTENT_TYPE_AUDIO, // 1
        CONTENT_TYPE_IMAGE; // 2
        private int mValue;
        ToiContentType()
        {
            mValue = ordinal();
        }
        public int getValue() { return mValue; }
        /**
         * Linear scan over values() for a matching ordinal. For example, 2 returns
         * CONTENT_TYPE_IMAGE, while 3 or -1 throw a checked plain Exception rather than returning
         * null.
         */
        public static ToiContentType toEnum(int value) throws Exception
        {
            for (ToiContentType e : ToiContentType.values())
            {
                if (e.getValue() == value)
                {
                    return e;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Same ordinal-as-value scheme as ToiContentType. Here PRESENT is 0, FOLLOWING is 1 and
     * SCHEDULE is 2, and the declaration order defines the wire numbers.
     */
    public enum ToiContentDvbEventType
    {
        CONTENT_DVB_EVENT_TYPE_PRESENT, // 0
        CONTENT_DVB_EVENT_TYPE_FOLLOWING, // 1
        CONTENT_DVB_EVENT_TYPE_SCHEDULE; // 2
        private int mValue;
        ToiContentDvbEventType()
        {
            mValue = ordinal();
        }
        public int getValue() { return mValue; }
        /**
         * Returns the constant whose ordinal equals value. Any value outside 0 to 2 throws a plain
         * Exception naming the value.
         */
        public static ToiContentDvbEventType toEnum(int value) throws Exception
        {
            for (ToiContentDvbEventType e : ToiContentDvbEventType.values())
            {
                if (e.getValue() == value)
                {
                    return e;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Used as ToiSortRule.type. The protected search sends getValue(), so PROPERTY_TYPE_DATE goes
     * out as 3 and PROPERTY_TYPE_JSON as 4; reordering the constants would change what the service
     * receives.
     */
    public enum ToiPropertyType
    {
        PROPERTY_TYPE_BOOLEAN, // 0
        PROPERTY_TYPE_STRING, // 1
        PROPERTY_TYPE_INTEGER, // 2
        PROPERTY_TYPE_DATE, // 3
        PROPERTY_TYPE_JSON; // 4
        private int mValue;
        ToiPropertyType()
        {
            mValue = ordinal();
        }
        public int getValue() { return mValue; }
        /**
         * Reverse lookup by ordinal. Values 0 to 4 map to a constant, and anything else throws a
         * plain Exception.
         */
        public static ToiPropertyType toEnum(int value) throws Exception
        {
            for (ToiPropertyType e : ToiPropertyType.values())
            {
                if (e.getValue() == value)
                {
                    return e;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Every field is Optional and starts empty. The protected search sends an empty field as a
     * lone false flag, while a present but empty list is sent as count 0 followed by true, so the
     * service can tell "not given" from "given but empty".
     */
    public static class ToiSearchParameters extends ToiStructureBase
    {
        public Optional<List<String>> sources = Optional.empty();
        public Optional<List<ToiCondition>> sourceConditions = Optional.empty();
        public Optional<List<ToiCondition>> contentConditions = Optional.empty();
        public Optional<List<String>> requestedProperties = Optional.empty();
        public Optional<List<ToiSortRule>> sortRules = Optional.empty();
        /**
         * Parses JSON into a new instance with a fresh default Gson. JSON keys must match these
         * Java field names, because no naming policy is configured.
         */
        protected static ToiSearchParameters Builder(String value)
        {
            Gson gson = new Gson();
            ToiSearchParameters ret = gson.fromJson(value, ToiSearchParameters.class);
            return ret;
        }
    }

    /**
     * Unlike the other request fields, contentIds is not Optional. The protected getContent always
     * sends it, so the default empty list goes out as a count of 0, while requestedProperties may
     * be left out entirely.
     */
    public static class ToiContentParameters extends ToiStructureBase
    {
        public List<String> contentIds = new ArrayList<String>();
        public Optional<List<String>> requestedProperties = Optional.empty();
        /**
         * Gson-based parse of a JSON object into a new ToiContentParameters; keys must match the
         * field names.
         */
        protected static ToiContentParameters Builder(String value)
        {
            Gson gson = new Gson();
            ToiContentParameters ret = gson.fromJson(value, ToiContentParameters.class);
            return ret;
        }
    }

    /**
     * Sent by the protected search as id first, then each restriction, then the restriction count.
     * The restrictions default to an empty list, so a condition with none is sent as its id
     * followed by count 0.
     */
    public static class ToiCondition extends ToiStructureBase
    {
        public String id;
        public List<ToiRestriction> restrictions = new ArrayList<ToiRestriction>();
        protected static ToiCondition Builder(String value)
        {
            Gson gson = new Gson();
            ToiCondition ret = gson.fromJson(value, ToiCondition.class);
            return ret;
        }
    }

    /**
     * Every option is independent and may be absent. The protected search sends them in
     * declaration order, exists, min, max, equals, like, invert, with each present value placed
     * just before its own true flag.
     */
    public static class ToiRestriction extends ToiStructureBase
    {
        public Optional<Boolean> exists = Optional.empty();
        public Optional<Integer> min = Optional.empty();
        public Optional<Integer> max = Optional.empty();
        public Optional<String> equals = Optional.empty();
        public Optional<String> like = Optional.empty();
        public Optional<Boolean> invert = Optional.empty();
        /**
         * Parses a single restriction from JSON with a default Gson instance.
         */
        protected static ToiRestriction Builder(String value)
        {
            Gson gson = new Gson();
            ToiRestriction ret = gson.fromJson(value, ToiRestriction.class);
            return ret;
        }
    }

    /**
     * The protected search sends id, then sortAscending (value if present, then flag), then type
     * (its enum int if present, then flag).
     */
    public static class ToiSortRule extends ToiStructureBase
    {
        public String id;
        public Optional<Boolean> sortAscending = Optional.empty();
        public Optional<ToiPropertyType> type = Optional.empty();
        protected static ToiSortRule Builder(String value)
        {
            Gson gson = new Gson();
            ToiSortRule ret = gson.fromJson(value, ToiSortRule.class);
            return ret;
        }
    }

    /**
     * Built by getContentInfoResult from the reply, one per result record. properties holds the
     * id/value pairs in the order they were read.
     */
    public static class ToiContentInfo extends ToiStructureBase
    {
        public String id;
        public String sourceId;
        public List<ToiProperty> properties = new ArrayList<ToiProperty>();
        protected static ToiContentInfo Builder(String value)
        {
            Gson gson = new Gson();
            ToiContentInfo ret = gson.fromJson(value, ToiContentInfo.class);
            return ret;
        }
    }

    /**
     * Built by getSources. queryCapabilities is created up front, so getSources can set its fields
     * directly; secondaryApplication stays empty unless the reply's flag for it is true.
     */
    public static class ToiSourceInfo extends ToiStructureBase
    {
        public String id;
        public String type;
        public boolean isLocal;
        public boolean isPropertyModificationSupported;
        public boolean isRemovalSupported;
        public boolean isNotificationSupported;
        public ToiQueryCapabilities queryCapabilities = new ToiQueryCapabilities();
        public Optional<String> secondaryApplication = Optional.empty();
        /**
         * Parses a ToiSourceInfo from JSON using a default Gson.
         */
        protected static ToiSourceInfo Builder(String value)
        {
            Gson gson = new Gson();
            ToiSourceInfo ret = gson.fromJson(value, ToiSourceInfo.class);
            return ret;
        }
    }

    /**
     * Nested inside ToiSourceInfo. getSources reads the source-property list from the reply before
     * the content-property list, even though the fields are declared the other way round.
     */
    public static class ToiQueryCapabilities extends ToiStructureBase
    {
        public boolean isSortSupported;
        public List<String> supportedContentProperties = new ArrayList<String>();
        public List<String> supportedSourceProperties = new ArrayList<String>();
        protected static ToiQueryCapabilities Builder(String value)
        {
            Gson gson = new Gson();
            ToiQueryCapabilities ret = gson.fromJson(value, ToiQueryCapabilities.class);
            return ret;
        }
    }

    /**
     * A plain id/value string pair. setProperties pushes id then value, and getContentInfoResult
     * pops value then id, so the two orders mirror each other.
     */
    public static class ToiProperty extends ToiStructureBase
    {
        public String id;
        public String value;
        protected static ToiProperty Builder(String value)
        {
            Gson gson = new Gson();
            ToiProperty ret = gson.fromJson(value, ToiProperty.class);
            return ret;
        }
    }

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ToiContentService instance = null;

    protected ToiContentService()
    {
        super(TOICONTENTSERVICE_NAME);
    }
    /**
     * Synchronized, so two threads making the first call at the same moment cannot each build a
     * separate instance and register separate observers.
     */
    public synchronized static ToiContentService getInstance()
    {
        if (ToiContentService.instance == null)
        {
            ToiContentService.instance = new ToiContentService();
        }
        return ToiContentService.instance;
    }

    /**
     * Calls remote method 0 with an empty parameter stack and expects one string, the operation
     * manager's address, which it wraps in a ToiOperationManager. A ToiException is printed
     * instead of rethrown.
     */
    protected ToiOperationManager getOperationManager()
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "GetOperationManager", 0);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        org.json.JSONObject objJson = new org.json.JSONObject();

        // A failed invokeCall leaves resultStack null, so the method returns null instead of
        // popping from a reply that does not exist.
        if(resultStack == null)
        {
            return null;
        }

        try
        {
            String operationManagerAddress = resultStack.pop_String();
            objJson.put("address",operationManagerAddress);
            return new ToiOperationManager(operationManagerAddress);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Calls remote method 1 with no arguments and decodes a list of source records. On a call
     * failure or any decoding exception it returns an empty list, never null, so callers can
     * always iterate.
     */
    @SuppressWarnings("unchecked")
    public List<ToiSourceInfo> getSources()
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "GetSources", 1, 100000);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        List<ToiContentService.ToiSourceInfo> emptyList = new ArrayList<ToiContentService.ToiSourceInfo>();
        org.json.JSONObject objJson = new org.json.JSONObject();

        if(resultStack == null)
        {
            return emptyList;
        }

        try
        {
            List<ToiContentService.ToiSourceInfo> retorno = new ArrayList<ToiContentService.ToiSourceInfo>();
            // The reply starts with the record count. Each record follows as a
            // secondary-application flag (and its string when set), five booleans, two counted
            // string lists, then type and id.
            int sourcesCount=resultStack.pop_int();

            for(int sourcesCountIndex = 0; sourcesCountIndex < sourcesCount; sourcesCountIndex ++)
            {
                ToiContentService.ToiSourceInfo item = new ToiContentService.ToiSourceInfo();
                // The presence flag is read before the optional string. Reading the string
                // unconditionally would shift every later value in the record by one.
                boolean secondaryAppSet=resultStack.pop_boolean();
                if(secondaryAppSet)
                {
                    String secondaryAppItem = resultStack.pop_String();
                    item.secondaryApplication = Optional.of(secondaryAppItem);
                }
                // These five booleans must be read in exactly this order: local, property
                // modification, removal, notification, then sort support. Swapping two assignments
                // would silently swap their meanings, since all are booleans.
                item.isLocal=resultStack.pop_boolean();
                item.isPropertyModificationSupported=resultStack.pop_boolean();
                item.isRemovalSupported=resultStack.pop_boolean();
                item.isNotificationSupported=resultStack.pop_boolean();
                item.queryCapabilities.isSortSupported=resultStack.pop_boolean();

                List<String> supportedSourcePropertiesItem = new ArrayList<String>();
                org.json.JSONArray array = new org.json.JSONArray(supportedSourcePropertiesItem);
                // The source-property list comes first in the reply, as a count followed by that
                // many strings. A count of 0 leaves an empty list.
                int supportedSourcePropertiesCount=resultStack.pop_int();
                for(int supportedSourcePropertiesCountIndex = 0; supportedSourcePropertiesCountIndex < supportedSourcePropertiesCount; supportedSourcePropertiesCountIndex ++)
                {
                    String supportedSourcePropertiesCountItem = resultStack.pop_String();

                    supportedSourcePropertiesItem.add(supportedSourcePropertiesCountItem);
                }
                item.queryCapabilities.supportedSourceProperties=supportedSourcePropertiesItem;

                List<String> supportedContentPropertiesItem = new ArrayList<String>();
                org.json.JSONArray array3 = new org.json.JSONArray(supportedContentPropertiesItem);
                // Then the content-property list, in the same count-then-strings form.
                int supportedContentPropertiesCount=resultStack.pop_int();
                for(int supportedContentPropertiesCountIndex = 0; supportedContentPropertiesCountIndex < supportedContentPropertiesCount; supportedContentPropertiesCountIndex ++)
                {
                    String supportedContentPropertiesCountItem = resultStack.pop_String();

                    supportedContentPropertiesItem.add(supportedContentPropertiesCountItem);
                }
                item.queryCapabilities.supportedContentProperties=supportedContentPropertiesItem;

                // type and id close each record. They are read last, so any miscount in the lists
                // above would put the wrong strings here.
                item.type=resultStack.pop_String();
                item.id=resultStack.pop_String();
                retorno.add(item);
            }
            Gson gson = new Gson();
            String text = gson.toJsonTree(retorno).getAsJsonArray().toString();
            org.json.JSONArray jsonArray = new org.json.JSONArray(text);
            objJson.put("sources",jsonArray);

            return retorno;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return emptyList;
        }
    }

    /**
     * Convenience overload that passes process id 1, the same id addEventListener uses when
     * registering the observer.
     */
    public ToiContentSource createContentSourceInstance(String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        return  createContentSourceInstance(1, sourceId);
    }

    /**
     * Sends processId then sourceId to remote method 2 and wraps the returned address in a
     * ToiContentSource. Codes 603, 604 and 606 become the three declared exceptions; any other
     * ToiException is swallowed, leaving resultStack null, and the method returns null.
     */
    protected ToiContentSource createContentSourceInstance(int processId, String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(processId);
        paramStack.push_String(sourceId);
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "CreateContentSourceInstance", 2);
        } catch (ToiException e)
        {
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 606) {
                throw (ToiNotEnoughResourcesException) ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        org.json.JSONObject objJson = new org.json.JSONObject();

        // Reached when the call failed with a code not mapped above, so the caller gets null
        // rather than an exception.
        if(resultStack == null)
        {
            return null;
        }

        try
        {
            // The reply holds only the new source's address string, which becomes the handle for
            // the returned object.
            String contentSourceAddress = resultStack.pop_String();
            objJson.put("address",contentSourceAddress);
            return new ToiContentSource(contentSourceAddress);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Convenience overload for EPG sources that uses process id 1.
     */
    public ToiEpgContentSource createEpgContentSourceInstance(String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        return  createEpgContentSourceInstance(1, sourceId);
    }

    /**
     * Same request, error mapping and null-on-failure behaviour as createContentSourceInstance,
     * but calls remote method 3 and wraps the address in a ToiEpgContentSource.
     */
    protected ToiEpgContentSource createEpgContentSourceInstance(int processId, String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(processId);
        paramStack.push_String(sourceId);
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "CreateEpgContentSourceInstance", 3);
        } catch (ToiException e)
        {
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 606) {
                throw (ToiNotEnoughResourcesException) ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        org.json.JSONObject objJson = new org.json.JSONObject();

        if(resultStack == null)
        {
            return null;
        }

        try
        {
            String epgContentSourceAddress = resultStack.pop_String();
            objJson.put("address",epgContentSourceAddress);
            return new ToiEpgContentSource(epgContentSourceAddress);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Convenience overload for recorded-content sources that uses process id 1.
     */
    public ToiRecordedContentSource createRecordedContentSourceInstance(String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        return  createRecordedContentSourceInstance(1, sourceId);
    }

    /**
     * Same pattern again for remote method 4, returning a ToiRecordedContentSource built from the
     * address. Unmapped error codes and decoding failures both give null.
     */
    protected ToiRecordedContentSource createRecordedContentSourceInstance(int processId, String sourceId)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(processId);
        paramStack.push_String(sourceId);
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "CreateRecordedContentSourceInstance", 4);
        } catch (ToiException e)
        {
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 606) {
                throw (ToiNotEnoughResourcesException) ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        org.json.JSONObject objJson = new org.json.JSONObject();

        if(resultStack == null)
        {
            return null;
        }

        try
        {
            String recordedContentSourceAddress = resultStack.pop_String();
            objJson.put("address",recordedContentSourceAddress);
            return new ToiRecordedContentSource(recordedContentSourceAddress);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The operation object is created before the remote call, so its id exists to be sent with the
     * request. The method returns at once, and results reach the listener through the readResult
     * override below.
     */
    public IToiAsynchronousResultOperation<List<ToiContentInfo>> search(IToiAsynchronousResultOperationListener<List<ToiContentInfo>> listener, ToiSearchParameters params)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException, ToiNotEnoughResourcesException
    {
        ToiOperationManager operationManager = getOperationManager();
        ToiAsynchronousResultOperation<List<ToiContentInfo>> ao =
                new ToiAsynchronousResultOperation<List<ToiContentInfo>>(operationManager,listener) {
                    @Override
                    protected List<ToiContentInfo> readResult(int result) {

                        List<ToiContentInfo> emptyList = new ArrayList<ToiContentInfo>();

                        // Only result code 1 means content info is waiting on the service side.
                        // Any other code short-circuits to an empty list without asking the
                        // service.
                        if (result != OP_RESULT_CONTENT_INFO) {
                            return emptyList;
                        }

                        List<ToiContentInfo> contentinfoResult = null;
                        try {
                            // getId() is the same id that was sent with the search request below,
                            // so the service returns exactly this search's result set.
                            contentinfoResult = getContentInfoResult(getId());
                            return contentinfoResult;
                        } catch (ToiException e) {
                            e.printStackTrace();
                            return emptyList;
                        }
                    }
                };
        // If this call throws one of the declared exceptions, the already created operation object
        // is not returned to the caller.
        search(ao.getId(),params);
        return ao;
    }

    /**
     * Sends the operation id, then five optional groups in the fixed order sources, source
     * conditions, content conditions, requested properties, sort rules. Each present list is sent
     * as its elements, then its count, then true; an absent one is just false.
     */
    @SuppressWarnings("unchecked")
    protected void search(int operationId, ToiSearchParameters params)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException, ToiNotEnoughResourcesException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        // The operation id is pushed first, ahead of all search parameters.
        paramStack.push_int(operationId);
        boolean sourcesSet=params.sources.isPresent();
        // Example: sources ["a","b"] pushes "a", "b", 2 and then true. An empty Optional pushes
        // only false.
        if(sourcesSet)
        {// Array pushing part
            for (int sourcesCount=0; sourcesCount<params.sources.get().size(); sourcesCount++) {
                paramStack.push_String(params.sources.get().get(sourcesCount));
            }
            paramStack.push_int(params.sources.get().size());
        }

        paramStack.push_boolean(sourcesSet);
        boolean sourceConditionsSet=params.sourceConditions.isPresent();
        if(sourceConditionsSet)
        {// Array pushing part
            for (int sourceConditionsCount=0; sourceConditionsCount<params.sourceConditions.get().size(); sourceConditionsCount++) {
                ToiContentService.ToiCondition item = params.sourceConditions.get().get(sourceConditionsCount);
                paramStack.push_String(item.id);
                // Counts restrictions as they are pushed, so after the loop it equals
                // item.restrictions.size() and is sent after them.
                int restrictionsCountTemp = 0;
                for (int restrictionsCount=0; restrictionsCount<item.restrictions.size(); restrictionsCount++) {
                    restrictionsCountTemp ++;
                    ToiContentService.ToiRestriction item2 = item.restrictions.get(restrictionsCount);
                    // Example: a restriction with only min=5 pushes false (no exists), 5, true,
                    // then false for max, equals, like and invert. That is seven values, matching
                    // the decoding order the service expects.
                    boolean existsSet=item2.exists.isPresent();
                    if(existsSet)
                    {
                        paramStack.push_boolean(item2.exists.get());
                    }
                    paramStack.push_boolean(existsSet);
                    boolean minSet=item2.min.isPresent();
                    if(minSet)
                    {
                        paramStack.push_int(item2.min.get());
                    }
                    paramStack.push_boolean(minSet);
                    boolean maxSet=item2.max.isPresent();
                    if(maxSet)
                    {
                        paramStack.push_int(item2.max.get());
                    }
                    paramStack.push_boolean(maxSet);
                    boolean equalsSet=item2.equals.isPresent();
                    if(equalsSet)
                    {
                        paramStack.push_String(item2.equals.get());
                    }
                    paramStack.push_boolean(equalsSet);
                    boolean likeSet=item2.like.isPresent();
                    if(likeSet)
                    {
                        paramStack.push_String(item2.like.get());
                    }
                    paramStack.push_boolean(likeSet);
                    boolean invertSet=item2.invert.isPresent();
                    if(invertSet)
                    {
                        paramStack.push_boolean(item2.invert.get());
                    }
                    paramStack.push_boolean(invertSet);
                }
                // Per condition the order is id, restrictions, restriction count; after all
                // conditions comes the condition count, then the presence flag.
                paramStack.push_int(restrictionsCountTemp);
            }
            paramStack.push_int(params.sourceConditions.get().size());
        }

        paramStack.push_boolean(sourceConditionsSet);
        // Content conditions use exactly the same encoding as source conditions, so any change to
        // one block has to be repeated in the other.
        boolean contentConditionsSet=params.contentConditions.isPresent();
        if(contentConditionsSet)
        {// Array pushing part
            for (int contentConditionsCount=0; contentConditionsCount<params.contentConditions.get().size(); contentConditionsCount++) {
                ToiContentService.ToiCondition item = params.contentConditions.get().get(contentConditionsCount);
                paramStack.push_String(item.id);
                int restrictionsCountTemp0 = 0;
                for (int restrictionsCount=0; restrictionsCount<item.restrictions.size(); restrictionsCount++) {
                    restrictionsCountTemp0 ++;
                    ToiContentService.ToiRestriction item2 = item.restrictions.get(restrictionsCount);
                    boolean existsSet=item2.exists.isPresent();
                    if(existsSet)
                    {
                        paramStack.push_boolean(item2.exists.get());
                    }
                    paramStack.push_boolean(existsSet);
                    boolean minSet=item2.min.isPresent();
                    if(minSet)
                    {
                        paramStack.push_int(item2.min.get());
                    }
                    paramStack.push_boolean(minSet);
                    boolean maxSet=item2.max.isPresent();
                    if(maxSet)
                    {
                        paramStack.push_int(item2.max.get());
                    }
                    paramStack.push_boolean(maxSet);
                    boolean equalsSet=item2.equals.isPresent();
                    if(equalsSet)
                    {
                        paramStack.push_String(item2.equals.get());
                    }
                    paramStack.push_boolean(equalsSet);
                    boolean likeSet=item2.like.isPresent();
                    if(likeSet)
                    {
                        paramStack.push_String(item2.like.get());
                    }
                    paramStack.push_boolean(likeSet);
                    boolean invertSet=item2.invert.isPresent();
                    if(invertSet)
                    {
                        paramStack.push_boolean(item2.invert.get());
                    }
                    paramStack.push_boolean(invertSet);
                }
                // Closes this condition with its restriction count, which equals
                // item.restrictions.size().
                paramStack.push_int(restrictionsCountTemp0);
            }
            paramStack.push_int(params.contentConditions.get().size());
        }

        paramStack.push_boolean(contentConditionsSet);
        // Requested property ids follow, as strings then count then flag, the same layout
        // getContent uses.
        boolean requestedPropertiesSet=params.requestedProperties.isPresent();
        if(requestedPropertiesSet)
        {// Array pushing part
            for (int requestedPropertiesCount=0; requestedPropertiesCount<params.requestedProperties.get().size(); requestedPropertiesCount++) {
                paramStack.push_String(params.requestedProperties.get().get(requestedPropertiesCount));
            }
            paramStack.push_int(params.requestedProperties.get().size());
        }

        paramStack.push_boolean(requestedPropertiesSet);
        boolean sortRulesSet=params.sortRules.isPresent();
        // Each sort rule goes out as id, then sortAscending value and flag, then type value and
        // flag. Example: id "title" with ascending true and no type pushes "title", true, true,
        // false.
        if(sortRulesSet)
        {// Array pushing part
            for (int sortRulesCount=0; sortRulesCount<params.sortRules.get().size(); sortRulesCount++) {
                ToiContentService.ToiSortRule item = params.sortRules.get().get(sortRulesCount);
                paramStack.push_String(item.id);
                boolean sortAscendingSet=item.sortAscending.isPresent();
                if(sortAscendingSet)
                {
                    paramStack.push_boolean(item.sortAscending.get());
                }
                paramStack.push_boolean(sortAscendingSet);
                boolean typeSet=item.type.isPresent();
                if(typeSet)
                {
                    // The enum is sent as its ordinal value via getValue, not as its name.
                    paramStack.push_int(item.type.get().getValue());
                }
                paramStack.push_boolean(typeSet);
            }
            paramStack.push_int(params.sortRules.get().size());
        }

        paramStack.push_boolean(sortRulesSet);
        // The reply is not read here. Results are fetched later with getContentInfoResult once the
        // operation reports its result.
        try {
            invokeCall(paramStack, ToiInterfaceName, "Search", 5);
        } catch (ToiException e)
        {
            // Maps 603, 604, 607 and 606 to the four declared exceptions, in that order of checks.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 607) {
                throw (ToiOperationNotSupportedException) ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else if (e.getExceptionCode() == 606) {
                throw (ToiNotEnoughResourcesException) ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Same asynchronous pattern as search: the operation object is created first, its id goes with
     * the request, and results come back through getContentInfoResult when the result code is 1.
     */
    @SuppressWarnings("unchecked")
    public IToiAsynchronousResultOperation<List<ToiContentInfo>> getContent(IToiAsynchronousResultOperationListener<List<ToiContentInfo>> listener, ToiContentParameters params)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        ToiOperationManager operationManager = getOperationManager();
        ToiAsynchronousResultOperation<List<ToiContentInfo>> ao =
                new ToiAsynchronousResultOperation<List<ToiContentInfo>>(operationManager,listener) {
                    @Override
                    protected List<ToiContentInfo> readResult(int result) {

                        List<ToiContentInfo> emptyList = new ArrayList<ToiContentInfo>();

                        // Result codes other than 1 give an empty list without a second remote
                        // call.
                        if (result != OP_RESULT_CONTENT_INFO) {
                            return emptyList;
                        }

                        List<ToiContentInfo> contentinfoResult = null;
                        try {
                            // Fetches the results stored under this operation's id, the one sent
                            // with the getContent request.
                            contentinfoResult = getContentInfoResult(getId());
                            return contentinfoResult;
                        } catch (ToiException e) {
                            e.printStackTrace();
                            return emptyList;
                        }
                    }
                };
        // The request is sent only after the operation object exists, so its id can go with it.
        getContent(ao.getId(),params);
        return ao;
    }

    /**
     * Calls remote method 6. Example: contentIds ["x","y"] with no requested properties pushes the
     * operation id, "x", "y", 2, then false.
     */
    @SuppressWarnings("unchecked")
    protected void getContent(int operationId, ToiContentParameters params)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiNotEnoughResourcesException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        // contentIds is always sent. An empty list still produces a count of 0, so the service
        // always finds a list here.
        for (int contentIdsCount=0; contentIdsCount<params.contentIds.size(); contentIdsCount++) {
            paramStack.push_String(params.contentIds.get(contentIdsCount));
        }
        paramStack.push_int(params.contentIds.size());
        boolean requestedPropertiesSet=params.requestedProperties.isPresent();
        if(requestedPropertiesSet)
        {// Array pushing part
            for (int requestedPropertiesCount=0; requestedPropertiesCount<params.requestedProperties.get().size(); requestedPropertiesCount++) {
                paramStack.push_String(params.requestedProperties.get().get(requestedPropertiesCount));
            }
            paramStack.push_int(params.requestedProperties.get().size());
        }

        paramStack.push_boolean(requestedPropertiesSet);
        // Only the error is inspected; the content itself arrives later through the operation's
        // readResult.
        try {
            invokeCall(paramStack, ToiInterfaceName, "GetContent", 6);
        } catch (ToiException e)
        {
            // 603, 604 and 606 map to the declared exceptions, and anything else is rethrown
            // unchecked.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 606) {
                throw (ToiNotEnoughResourcesException) ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unlike search, the operation object has no readResult override, because this call produces
     * no data to fetch; the listener only learns that the operation finished.
     */
    @SuppressWarnings("unchecked")
    public IToiAsynchronousOperation setProperties(IToiAsynchronousOperationListener listener, List<String> contentIds, List<ToiProperty> properties)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        ToiOperationManager operationManager = getOperationManager();
        ToiAsynchronousOperation ao =
                new ToiAsynchronousOperation(operationManager,listener);
        setProperties(ao.getId(),contentIds,properties);
        return ao;
    }

    /**
     * Calls remote method 7 with the operation id, the content ids (strings then count), then the
     * properties (id and value per entry, then count). Neither list is optional.
     */
    @SuppressWarnings("unchecked")
    protected void setProperties(int operationId, List<String> contentIds, List<ToiProperty> properties)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        for (int contentIdsCount=0; contentIdsCount<contentIds.size(); contentIdsCount++) {
            paramStack.push_String(contentIds.get(contentIdsCount));
        }
        paramStack.push_int(contentIds.size());
        // Each property pushes id then value, the reverse of the value-then-id order
        // getContentInfoResult reads.
        for (int propertiesCount=0; propertiesCount<properties.size(); propertiesCount++) {
            ToiContentService.ToiProperty item = properties.get(propertiesCount);
            paramStack.push_String(item.id);
            paramStack.push_String(item.value);
        }
        paramStack.push_int(properties.size());
        try {
            invokeCall(paramStack, ToiInterfaceName, "SetProperties", 7);
        } catch (ToiException e)
        {
            // 603, 604 and 607 map to the declared exceptions; any other code is rethrown as
            // UndeclaredThrowableException.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 607) {
                throw (ToiOperationNotSupportedException) ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Asynchronous removal of named properties from the given content items; completion reaches
     * the listener through the operation object.
     */
    @SuppressWarnings("unchecked")
    public IToiAsynchronousOperation removeProperties(IToiAsynchronousOperationListener listener, List<String> contentIds, List<String> propertyIds)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        ToiOperationManager operationManager = getOperationManager();
        ToiAsynchronousOperation ao =
                new ToiAsynchronousOperation(operationManager,listener);
        removeProperties(ao.getId(),contentIds,propertyIds);
        return ao;
    }

    /**
     * Calls remote method 8 with two counted string lists, content ids first, then property ids,
     * each followed by its size.
     */
    @SuppressWarnings("unchecked")
    protected void removeProperties(int operationId, List<String> contentIds, List<String> propertyIds)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        for (int contentIdsCount=0; contentIdsCount<contentIds.size(); contentIdsCount++) {
            paramStack.push_String(contentIds.get(contentIdsCount));
        }
        paramStack.push_int(contentIds.size());
        for (int propertyIdsCount=0; propertyIdsCount<propertyIds.size(); propertyIdsCount++) {
            paramStack.push_String(propertyIds.get(propertyIdsCount));
        }
        paramStack.push_int(propertyIds.size());
        try {
            invokeCall(paramStack, ToiInterfaceName, "RemoveProperties", 8);
        } catch (ToiException e)
        {
            // Maps 603, 604 and 607; other codes are wrapped unchecked, as in setProperties.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 607) {
                throw (ToiOperationNotSupportedException) ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Asynchronous removal of whole content items; only completion is reported, and there is no
     * result list.
     */
    @SuppressWarnings("unchecked")
    public IToiAsynchronousOperation remove(IToiAsynchronousOperationListener listener, List<String> contentIds)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        ToiOperationManager operationManager = getOperationManager();
        ToiAsynchronousOperation ao =
                new ToiAsynchronousOperation(operationManager,listener);
        remove(ao.getId(),contentIds);
        return ao;
    }

    /**
     * Calls remote method 9 with the operation id, then the content ids followed by their count.
     */
    @SuppressWarnings("unchecked")
    protected void remove(int operationId, List<String> contentIds)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException, ToiOperationNotSupportedException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        for (int contentIdsCount=0; contentIdsCount<contentIds.size(); contentIdsCount++) {
            paramStack.push_String(contentIds.get(contentIdsCount));
        }
        paramStack.push_int(contentIds.size());
        try {
            invokeCall(paramStack, ToiInterfaceName, "Remove", 9);
        } catch (ToiException e)
        {
            // Maps 603, 604 and 607; other codes are wrapped unchecked.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604) {
                throw (ToiInvalidPreconditionException) ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else if (e.getExceptionCode() == 607) {
                throw (ToiOperationNotSupportedException) ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Calls remote method 10 with an operation id and decodes the stored result records. Only
     * codes 603 and 605 become exceptions. Other failures, and any decoding exception, return an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    protected List<ToiContentInfo> getContentInfoResult(int operationId)
            throws ToiInvalidArgumentException, ToiNoDataException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(operationId);
        BinIpcParameterStack resultStack = null;
        try {
            resultStack = invokeCall(paramStack, ToiInterfaceName, "GetContentInfoResult", 10, 100000);
        } catch (ToiException e)
        {
            // 603 maps to ToiInvalidArgumentException and 605 to ToiNoDataException; any other
            // code is swallowed and ends in the empty-list return.
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 605) {
                throw (ToiNoDataException) ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }

        List<ToiContentService.ToiContentInfo> emptyList = new ArrayList<ToiContentInfo>();
        org.json.JSONObject objJson = new org.json.JSONObject();

        if(resultStack == null)
        {
            return emptyList;
        }

        try
        {
            List<ToiContentService.ToiContentInfo> retorno = new ArrayList<ToiContentInfo>();
            // Example reply: count 1, then property count 1, value "Film", id "title", then
            // sourceId and id. That decodes to one ToiContentInfo with a single title property.
            int resultsCount=resultStack.pop_int();

            for(int resultsCountIndex = 0; resultsCountIndex < resultsCount; resultsCountIndex ++)
            {
                ToiContentService.ToiContentInfo item = new ToiContentService.ToiContentInfo();
                List<ToiContentService.ToiProperty> propertiesItem = new ArrayList<ToiContentService.ToiProperty>();
                org.json.JSONArray array = new org.json.JSONArray(propertiesItem);
                int propertiesCount=resultStack.pop_int();
                // Within each property the value is read before the id. Reversing these two reads
                // would swap every property's id and value.
                for(int propertiesCountIndex = 0; propertiesCountIndex < propertiesCount; propertiesCountIndex ++)
                {
                    ToiProperty item4= new ToiProperty();
                    item4.value=resultStack.pop_String();
                    item4.id=resultStack.pop_String();
                    propertiesItem.add(item4);
                }
                item.properties= propertiesItem;
                // sourceId and id come after the property list, so they can only be read once all
                // properties are consumed.
                item.sourceId=resultStack.pop_String();
                item.id=resultStack.pop_String();
                retorno.add(item);
            }
            Gson gson = new Gson();
            String text = gson.toJsonTree(retorno).getAsJsonArray().toString();
            org.json.JSONArray jsonArray = new org.json.JSONArray(text);
            objJson.put("results",jsonArray);

            return retorno;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return emptyList;
        }
    }

    /**
     * One observer is shared by all registered listeners. It is null while none are registered.
     */
    protected ToiContentObserver observer = null;
    /**
     * The first call creates the observer, starts it, and registers its address with the service
     * under process id 1. Later calls only add the listener to the existing observer.
     */
    public void addEventListener(IToiContentListener listener) throws ToiInvalidArgumentException
    {
        if(observer == null)
        {
            observer = new ToiContentObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }

        observer.addListener(listener);
    }

    /**
     * Calls remote method 11 with the process id and the observer's address. 603 maps to
     * ToiInvalidArgumentException, and any other code is wrapped unchecked.
     */
    @SuppressWarnings("unchecked")
    protected void registerObserver(int processId, String address)
            throws ToiInvalidArgumentException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_int(processId);
        paramStack.push_String(address);
        try {
            invokeCall(paramStack, ToiInterfaceName, "RegisterObserver", 11);
        } catch (ToiException e)
        {
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Throws if no observer exists or the listener is null. When removeListener returns 0, the
     * service registration is released before the local listener stops, and the field is cleared
     * so the next addEventListener starts a fresh observer.
     */
    public void removeEventListener(IToiContentListener listener) throws ToiInvalidArgumentException
    {
        if(observer == null || listener == null)
        {
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        else
        {
            if(0 == observer.removeListener(listener))
            {
                releaseObserver(observer.getAddress());
                observer.stopListener();
                observer = null;
            }
        }
    }

    /**
     * Calls remote method 12 with only the observer address. 603 maps to
     * ToiInvalidArgumentException, while any other ToiException is swallowed, so
     * removeEventListener still stops and clears the observer.
     */
    @SuppressWarnings("unchecked")
    protected void releaseObserver(String address)
            throws ToiInvalidArgumentException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();
        paramStack.push_String(address);
        try {
            invokeCall(paramStack, ToiInterfaceName, "ReleaseObserver", 12);
        } catch (ToiException e)
        {
            if (e.getExceptionCode() == 603) {
                throw (ToiInvalidArgumentException) ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }
}
