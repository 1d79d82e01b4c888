package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiAssetManagerService extends ToiServiceBase {

    public static class ToiAssetStorageInfo extends ToiStructureBase {
        public String id;
        public String partitionUuid;
        public boolean isRemote;

        protected static ToiAssetStorageInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiAssetStorageInfo.class);
        }
    }

    /**
     * operation	The comparison operation that will be used to determine if an asset matches this condition. Note: Date and Time values should be compared as POSIX time values (seconds since 1970-01-01 00:00:00).
     * propertyId	The property ID to compare
     * value	The string representation of the value to compare to
     *
     */
    public static class ToiQueryCondition extends ToiStructureBase {
        public ToiConditionOperation operation;
        public String propertyId;
        public String value;

        protected static ToiQueryCondition Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiQueryCondition.class);
        }
    }

    public static class ToiSortCondition extends ToiStructureBase {
        public boolean sortAscending;
        public Optional<ToiPropertyType> type = Optional.empty(); ;
        public String sortProperty;

        protected static ToiSortCondition Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiSortCondition.class);
        }
    }

    public static class ToiAssetInfo extends ToiStructureBase {
        public String assetId;
        public List<ToiProperty> properties = new ArrayList<>();

        protected static ToiAssetInfo Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiAssetInfo.class);
        }

    }

    public static class ToiProperty extends ToiStructureBase {
        public String value;
        public String id;

        protected static ToiProperty Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiProperty.class);
        }

    }

    /**
     * isSystemDefined	Whether the property is system defined. If the property is not system defined, it can be deleted by removeProperties.
     * hasMultipleValueSupport	In case more than one value is valid for the property (i.e. TV shows could be rated G and PG), set to "true"
     * type	The type of the property
     * propertyId	The property identifier.
     *
     */
     public static class ToiPropertyDefinition extends ToiStructureBase {
         public boolean isSystemDefined;
         public boolean hasMultipleValueSupport;
         public ToiPropertyType type;
         public String propertyId;

         protected static ToiPropertyDefinition Builder(String jsonString) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ToiPropertyDefinition.class);
         }

     }

    /**
     * INTEGRITY_UNKNOWN	Integrity check was not performed or thorough analysis is very CPU intensive (recover duration, time upgrade time).
     * INTEGRITY_OK	No issues
     * INTEGRITY_COULD_NOT_UPGRADE	The asset could not be upgraded due to DRM.
    INTEGRITY_COULD_NOT_REPAIR	Some integrity problems are not fixable, recording might be unplayable (codec shutdown, unexpected white screen)
     *
     */
    public enum ToiAssetIntegrityStatus {

        INTEGRITY_UNKNOWN(0), INTEGRITY_OK(1), INTEGRITY_COULD_NOT_UPGRADE(2), INTEGRITY_COULD_NOT_REPAIR(3);

        private int mValue;

        ToiAssetIntegrityStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiAssetIntegrityStatus toEnum(int v) throws Exception {
            for (ToiAssetIntegrityStatus e : ToiAssetIntegrityStatus.values()) {
                if (e.mValue == v) {
                    return e;
                }

            }

            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * RECORDING_MODE_LINEAR	Linear recording mode. See above for details - ToiAssetService
     * RECORDING_MODE_CIRCULAR	Circular recording mode. See above for details - ToiAssetService
     *
     */
    public enum ToiAssetRecordingMode {

        RECORDING_MODE_LINEAR(0), RECORDING_MODE_CIRCULAR(1);

        private int mValue;

        ToiAssetRecordingMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiAssetRecordingMode toEnum(int v) throws Exception {
            for (ToiAssetRecordingMode e : ToiAssetRecordingMode.values()) {
                if (e.mValue == v) {
                    return e;
                }

            }

            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * ASSET_PVR	Asset contains a pvr stream
     * ASSET_IMAGE	Asset contains an image
     * ASSET_AUDIO	Asset contains an audio file
     * ASSET_VIDEO	Asset contains a video file
     *
     */
    public enum ToiAssetType {

        ASSET_PVR(0), ASSET_IMAGE(1), ASSET_AUDIO(2), ASSET_VIDEO(3);

        private int mValue;

        ToiAssetType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiAssetType toEnum(int v) throws Exception {
            for (ToiAssetType e : ToiAssetType.values()) {
                if (e.mValue == v) {
                    return e;
                }

            }

            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * TYPE_BOOLEAN	Boolean
     * TYPE_STRING	String
     * TYPE_INTEGER	Integer number
     * TYPE_DATE	Integer representing Posix Time
     * TYPE_ASSETLINK	String representing asset id
     *
     */
    public enum ToiPropertyType {

        TYPE_BOOLEAN(0), TYPE_STRING(1), TYPE_INTEGER(2), TYPE_DATE(3), TYPE_ASSETLINK(4);

        private int mValue;

        ToiPropertyType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiPropertyType toEnum(int v) throws Exception {
            for (ToiPropertyType e : ToiPropertyType.values()) {
                if (e.mValue == v) {
                    return e;
                }

            }

            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     *EQUALS	Equals
     NOT_EQUAL	Not equal
     GREATER	Greater
     LESS	Less
     GREATER_OR_EQUAL	Greater or equal
     LESS_OR_EQUAL	Less or equal
     CONTAINS	Contains
     NOT_CONTAINS	Not contains
     EXISTS	Exists
     NOT_EXISTS	Not exists
     */
    public enum ToiConditionOperation {

        EQUALS(0), NOT_EQUAL(1), GREATER(2), LESS(3), GREATER_OR_EQUAL(4), LESS_OR_EQUAL(5),
        CONTAINS(6), NOT_CONTAINS(7), EXISTS(8), NOT_EXISTS(9);

        private int mValue;

        ToiConditionOperation(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiConditionOperation toEnum(int v) throws Exception {
            for (ToiConditionOperation e : ToiConditionOperation.values()) {
                if (e.mValue == v) {
                    return e;
                }

            }

            throw new Exception("Unsupported enum value:" + v);
        }
    }

    public static final String PROPERTY_SYSTEM_FILENAME = "system.filename";
    public static final String PROPERTY_SYSTEM_TYPE = "system.type";
    public static final String PROPERTY_SYSTEM_ASSETSTORAGE = "system.assetstorage";
    public static final String PROPERTY_SYSTEM_DURATION = "system.duration";
    public static final String PROPERTY_SYSTEM_RECORDINGMODE = "system.recordingmode";
    public static final String PROPERTY_SYSTEM_BUFFERLENGTH = "system.bufferlength";
    public static final String PROPERTY_INFO_EXPIRY_DATE = "info.expirydate";
    public static final String PROPERTY_INFO_TITLE = "info.title";
    public static final String PROPERTY_INFO_SHARED = "info.shared";
    public static final String PROPERTY_INFO_RECORDINGSTATUS = "info.recordingstatus";
    public static final String PROPERTY_INFO_CLEARCONTENT = "info.clearcontent";
    public static final String PROPERTY_INFO_DESCRIPTION = "info.description";
    public static final String PROPERTY_INFO_LONGDESCRIPTION = "info.longdescription";
    public static final String PROPERTY_INFO_MATURITYRATING = "info.maturityrating";
    public static final String PROPERTY_INFO_LANGUAGES = "info.languages";
    public static final String PROPERTY_INFO_CHILDREN = "info.children";
    public static final String PROPERTY_SYSTEM_INTEGRITY_STATUS = "system.integritystatus";
    public static final String PROPERTY_INFO_DATE = "info.date";
    public static final String PROPERTY_INFO_LOST_AND_FOUND = "info.lostandfound";
    public static final String PROPERTY_INFO_COVER = "info.cover";
    public static final String PROPERTY_INFO_CHANNELNAME = "info.channelname";
    public static final String PROPERTY_SYSTEM_FILESIZE = "system.filesize";
    public static final String PROPERTY_SYSTEM_PLAYBACKURI = "system.playbackuri";
    public static final String PROPERTY_INFO_MEDIAPROFILE = "info.mediaprofile";

    protected static final String ToiInterfaceName = "IToiAssetManagerService";
    protected static final String TOIASSETMANAGERSERVICE_NAME = "AssetManagerService";


    private static ToiAssetManagerService instance;
    protected ToiAssetManagerService() {
        super(TOIASSETMANAGERSERVICE_NAME);
    }
    public static synchronized ToiAssetManagerService getInstance()
    {
        if (instance == null) {
            instance = new ToiAssetManagerService();

        }
        return instance;
    }

    static final protected int OP_RESULT_ASSET_INFO = 1;
    static final protected int OP_RESULT_LONG = 2;

    /**
     * Gets the ToiOperationManager for this session
     *
     * @return the operation manager for this session
     */
    public ToiOperationManager getAssetOperationManager() {

        BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetAssetOperationManager", 0);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                String address = result.pop_String();
                outputResult.put("address", address);
                return new ToiOperationManager(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gets a list of asset-related properties
     * This list are the properties which can be both set (for assets) and queried
     * (for asset operations)

     * @return A list of property names
     */
    public List<String> getDefinedProperties() {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetDefinedProperties", 1, 100000);
        } catch (ToiException e) {
            e.printStackTrace();
        }
        List<String> properties = new ArrayList<String>();


        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                List<String> retProperties = new ArrayList<String>();
                int numRetProperties = result.pop_int();
                for (int index = 0; index< numRetProperties; index++) {
                    retProperties.add(result.pop_String());
                }
                Gson gson = new Gson();
                JsonArray propertiesArray = gson.toJsonTree(retProperties).getAsJsonArray();
                outputResult.put("properties", new JSONArray(propertiesArray.toString()));
                return retProperties;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Gets the definition for a property
     *
     * @param  propertyId The asset property
     *
     * @return The property definition OR
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid.
     */
    public ToiPropertyDefinition getPropertyDefinition(String propertyId) throws ToiInvalidArgumentException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(propertyId);
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetPropertyDefinition", 2);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                ToiPropertyDefinition retPropertyDefinition = new ToiPropertyDefinition();
                retPropertyDefinition.isSystemDefined = result.pop_boolean();
                retPropertyDefinition.hasMultipleValueSupport = result.pop_boolean();
                try {
                    ToiPropertyType type = ToiPropertyType.toEnum(result.pop_int());
                    retPropertyDefinition.type = type;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retPropertyDefinition.propertyId = result.pop_String();
                return retPropertyDefinition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates a new empty asset of the specified type

     * @param  assetType The type of the asset
     *
     * @return The newly created asset OR
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid.
     * @throws ToiNotEnoughResourcesException Not enough resources. Could not open indexers due to reaching max caps.
     */
    public String createAsset(ToiAssetType assetType) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(assetType.getValue());
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "CreateAsset", 3);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                String assetId = result.pop_String();
                outputResult.put("assetId", assetId);
                return assetId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates an asset with the supplied values for its properties

     * @param  properties The properties which should be part of the created asset
     *
     * @return The created asset OR
     *
     * @throws ToiOperationNotSupportedException Not supported operation feature.
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNotEnoughResourcesException Not enough resources. Could not open indexers due to reaching max caps.
     */
    public String createAssetFromProperties(List<ToiProperty> properties) throws ToiOperationNotSupportedException, ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        for (int index = 0; index < properties.size(); index++) {
            ToiProperty aProperty = properties.get(index);
            parameters.push_String(aProperty.id);
            parameters.push_String(aProperty.value);
        }
        parameters.push_int(properties.size());
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "CreateAssetFromProperties", 4);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                String assetId = result.pop_String();
                outputResult.put("assetId", assetId);
                return assetId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Removes an asset from the system. Removing assets that are currently being used
       * results in undefined behavior.

     * @param callback The callback used to signal completion.
     * @param assetId The id of the asset to remove
     *
     * @return The identifier of this asynchronous operation
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNoDataException Asset could not be found
     * @throws ToiPermissionDeniedException For security purpose, invalid argument would be return when access permission is denied
     */
    public IToiAsynchronousOperation removeAsset(IToiAsynchronousOperationListener callback,
                                                 String assetId)  throws ToiInvalidArgumentException, ToiNoDataException, ToiPermissionDeniedException {

        ToiOperationManager mgr = getAssetOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(mgr, callback);
        int operationId = operation.getId();
        removeAsset(operationId, assetId);
        return operation;
    }

    protected void removeAsset(int operationId, String assetId)  throws ToiInvalidArgumentException, ToiNoDataException, ToiPermissionDeniedException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(operationId);
        parameters.push_String(assetId);

        try {

            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "RemoveAsset", 5);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
            if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


    /**
     * Creates an asset by copying a segment of an existing asset

     * @param callback The callback used to signal completion
     * @param sourceAssetId The asset to copy from
     * @param startOffsetInclusive The offset to start copying from from
     * @param durationInMilliseconds The number of milliseconds to include in the copy
     * @param destinationAssetId The ID to assign to the new asset. If an empty string is
     * supplied, the method implementation will set the value.
     *
     * @return The identifier of this asynchronous operation
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiPermissionDeniedException For security purpose, invalid argument would be return when access permission is denied
     */
    public IToiAsynchronousOperation copyAsset(IToiAsynchronousOperationListener callback,
                                               String sourceAssetId,
                                               long startOffsetInclusive,
                                               long durationInMilliseconds,
                                               String destinationAssetId) throws ToiInvalidArgumentException, ToiPermissionDeniedException {
        ToiOperationManager mgr = getAssetOperationManager();
        ToiAsynchronousOperation operation = new ToiAsynchronousOperation(mgr, callback);
        int operationId = operation.getId();
        copyAsset(operationId, sourceAssetId, startOffsetInclusive, durationInMilliseconds, destinationAssetId);
        return operation;
    }

    protected void copyAsset(int operationId,
                             String sourceAssetId,
                             long startOffsetInclusive,
                             long durationInMilliseconds,
                             String destinationAssetId) throws ToiInvalidArgumentException, ToiPermissionDeniedException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(operationId);
        parameters.push_String(sourceAssetId);
        parameters.push_long(startOffsetInclusive);
        parameters.push_long(durationInMilliseconds);
        parameters.push_String(destinationAssetId);

        try {

            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "CopyAsset", 6);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 608) {
                throw ToiException.ConvertToToiPermissionDeniedException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Executes a query on the assets

     * @param operationId The Id to use for this operation callback
     * @param queryConditions Conditions for the query. All conditions will be combined
     * using an AND operation
     * @param requestedProperties A list of the properties which will be available in the
     * ToiAssetManagerListener::assetManagerQueryResult event
     * @param sortConditions A list of sort conditions. Results will be sorted by all supplied sort conditions
     * in the order of first come first to sort with.
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNotEnoughResourcesException Not enough resources. Could not open indexers due to reaching max caps.
     */
    protected void runQuery(int operationId, 
                            List<ToiQueryCondition> queryConditions,
                            List<String> requestedProperties,
                            List<ToiSortCondition> sortConditions) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(operationId);
        for (int index = 0; index < queryConditions.size(); index++) {
            ToiQueryCondition aCondition = queryConditions.get(index);
            parameters.push_String(aCondition.propertyId);
            parameters.push_int(aCondition.operation.getValue());
            parameters.push_String(aCondition.value);
        }
        parameters.push_int(queryConditions.size());
        for (int index = 0; index < requestedProperties.size(); index++) {
            parameters.push_String(requestedProperties.get(index));
        }
        parameters.push_int(requestedProperties.size());
        for (int index = 0; index < sortConditions.size(); index++) {
            ToiSortCondition aCondition = sortConditions.get(index);
            parameters.push_String(aCondition.sortProperty);
            parameters.push_boolean(aCondition.sortAscending);
            boolean typeIsPresent = aCondition.type.isPresent();
            if (typeIsPresent) {
                parameters.push_int(aCondition.type.get().getValue());
            }
            parameters.push_boolean(typeIsPresent);
        }
        parameters.push_int(sortConditions.size());

        try {

            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "RunQuery", 7);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Executes an asset count query. This has proven to use a lot of CPU (mostly disk IO-wait)
     * WHILE query is in progress so MAKE SURE:
     * 1. Only ONE count query is executed at a time (ToiException::NOT_ENOUGH_RESOURCES_EXCEPTION will be return
     * if a previous asset count query is still in progress.)
     * 2. This call is not made in any way that would affect system responsiveness

     * @param callback The callback used to signal completion, if supplied.
     *
     * @return The identifier of this asynchronous operation
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNotEnoughResourcesException The query cannot be executed at the moment
     */
    public IToiAsynchronousResultOperation<Integer> runCountQuery(IToiAsynchronousResultOperationListener<Integer> callback,
                                                                  List<ToiQueryCondition> queryConditions) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        ToiOperationManager mgr = getAssetOperationManager();
        ToiAsynchronousResultOperation<Integer> operation = new ToiAsynchronousResultOperation<Integer>(mgr, callback) {
            @Override
            protected Integer readResult(int op) {
                Integer retInt = 0;
                switch(op) {
                    case OP_RESULT_LONG:{
                        try {
                            retInt = getLongResult(getId());
                        } catch (ToiException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                return retInt;
            }
        };
        int operationId = operation.getId();
        runCountQuery(operationId, queryConditions);
        return operation;
    }

    protected void runCountQuery(int operationId, List<ToiQueryCondition> queryConditions) throws ToiInvalidArgumentException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(operationId);
        for (int index = 0; index < queryConditions.size(); index++) {
            ToiQueryCondition aCondition = queryConditions.get(index);
            parameters.push_String(aCondition.propertyId);
            parameters.push_int(aCondition.operation.getValue());
            parameters.push_String(aCondition.value);
        }
        parameters.push_int(queryConditions.size());

        try {

            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "RunCountQuery", 8);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


     /**
      * Returns asset info / operation result based on operation id.
      * Warning: Only one result operation at a time is currently supported,
      * trying to get a result for an unknown operation id will
      * cancel the result operation that has been started for the operation id that was used during the last call

      * @param operationId The operation Id
      * @param maxCount The maximum number of items that should be returned OR
      *
      * @return An result object containing asset info for fulfilled queries OR
      *
      * @throws ToiInvalidArgumentException One of the supplied argument was invalid
      * @throws ToiNoDataException No more data exists (assert if requested in invalid
      * situations)
      */

     protected JSONObject getAssetInfoResult(int operationId, int maxCount) throws ToiInvalidArgumentException, ToiNoDataException {
         BinIpcParameterStack parameters = new BinIpcParameterStack();
         parameters.push_int(operationId);
         parameters.push_int(maxCount);
         BinIpcParameterStack result = null;
         try {
             result = invokeCall(parameters, ToiInterfaceName, "GetAssetInfoResult", 9, 100000);
         } catch (ToiException e) {
             if (e.getExceptionCode() == 603) {
                 throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
             }
             if (e.getExceptionCode() == 605) {
                 throw ToiException.ConvertToToiNoDataException(e.getMessage());
             }
         }

         JSONObject outputResult = new JSONObject();
         if (result != null) {
             try {
                 outputResult.put("hasMore", result.pop_boolean());
                 List<ToiAssetInfo> objects = new ArrayList<ToiAssetInfo>();
                 int numobjects = result.pop_int();
                 for (int index = 0; index< numobjects; index++) {
                     ToiAssetInfo retInfo = new ToiAssetInfo();
                     List<ToiProperty> retProperties = new ArrayList<ToiProperty>();
                     JSONArray propJSONArray = new JSONArray((retProperties));
                     int numProperties = result.pop_int();
                     for (int index2 = 0; index2 < numProperties; index2++) {
                         ToiProperty retProperty = new ToiProperty();
                         retProperty.value = result.pop_String();
                         retProperty.id = result.pop_String();
                         retProperties.add(retProperty);
                     }
                     retInfo.properties = retProperties;
                     retInfo.assetId = result.pop_String();
                     objects.add(retInfo);
                 }
                 Gson gson = new Gson();
                 JsonArray objectsArray = gson.toJsonTree(objects).getAsJsonArray();
                 outputResult.put("objects", new JSONArray(objectsArray.toString()));
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return outputResult;
     }

     /**
      * Returns the result of an AssetManagerService.runCountQuery
      * Warning: Only one result operation at a time is currently supported,
      * trying to get a result for an unknown operation id will
      * cancel the result operation that has been started for the operation id that was used during the last call

      * @param operationId The operation Id
      *
      * @return The result of the ToiAssetManagerListener::assetManagerCountQueryResults OR
      *
      * @throws ToiInvalidArgumentException One of the supplied argument was invalid
      * @throws ToiNoDataException No more data exists (assert if requested in invalid
      * situations)
      */
    protected int getLongResult(int operationId) throws ToiInvalidArgumentException, ToiNoDataException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(operationId);
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetLongResult", 10);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                int ret = result.pop_int();
                outputResult.put("value", ret);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Gets property values from an asset

     * @param assetId The id of the asset to get property values for
     * @param requestedProperties A list of the properties which should be returned.
     *
     * @return The list of properties. If there is no data for a requested property,
     * then no property with that type is returned
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNoDataException Asset could not be found
     * @throws ToiNotEnoughResourcesException Could not open indexers due to reaching max caps.
     */

    public List<ToiProperty> getProperties(String assetId, List<String> requestedProperties) throws ToiInvalidArgumentException, ToiNoDataException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(assetId);
        for (int index = 0; index < requestedProperties.size(); index++) {
            parameters.push_String(requestedProperties.get(index));
        }
        parameters.push_int(requestedProperties.size());
        BinIpcParameterStack result = null;

        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetProperties", 11, 100000);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }
        List<ToiProperty> properties = new ArrayList<ToiProperty>();

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                List<ToiProperty> retProperties = new ArrayList<ToiProperty>();
                int numProperties = result.pop_int();
                for (int index = 0; index< numProperties; index++) {
                    ToiProperty retProperty = new ToiProperty();
                    retProperty.value = result.pop_String();
                    retProperty.id = result.pop_String();
                    retProperties.add(retProperty);
                }
                Gson gson = new Gson();
                JsonArray propertiesArray = gson.toJsonTree(retProperties).getAsJsonArray();
                outputResult.put("properties", new JSONArray(propertiesArray.toString()));
                return retProperties;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Gets all property values from an asset

     * @param  assetId The id of the asset to get property values for
     *
     * @return All properties that have been set on the asset OR
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNoDataException Asset could not be found
     * @throws ToiNotEnoughResourcesException Could not open indexers due to reaching max caps.
     */
    public List<ToiProperty> getAllProperties(String assetId) throws ToiInvalidArgumentException, ToiNoDataException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(assetId);
        BinIpcParameterStack result = null;

        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetAllProperties", 12, 100000);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
        }

        List<ToiProperty> properties = new ArrayList<ToiProperty>();

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                List<ToiProperty> retProperties = new ArrayList<ToiProperty>();
                int numProperties = result.pop_int();
                for (int index = 0; index< numProperties; index++) {
                    ToiProperty retProperty = new ToiProperty();
                    retProperty.value = result.pop_String();
                    retProperty.id = result.pop_String();
                    retProperties.add(retProperty);
                }
                Gson gson = new Gson();
                JsonArray propertiesArray = gson.toJsonTree(retProperties).getAsJsonArray();
                outputResult.put("properties", new JSONArray(propertiesArray.toString()));
                return retProperties;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * Gets a list of the available asset storages
     *
     * @return A list of the available asset storages
     */
    public List<ToiAssetStorageInfo> getAssetStorages() {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        BinIpcParameterStack result = null;
        try {
            result = invokeCall(parameters, ToiInterfaceName, "GetAssetStorages", 13);
        } catch (ToiException e) {
            e.printStackTrace();
        }

        List<ToiAssetStorageInfo> assetStorages = new ArrayList<ToiAssetStorageInfo>();

        JSONObject outputResult = new JSONObject();
        if (result != null) {
            try {
                List<ToiAssetStorageInfo> retAssetStorages = new ArrayList<ToiAssetStorageInfo>();
                int numRetAssetStorages = result.pop_int();
                for (int index = 0; index< numRetAssetStorages; index++) {
                    ToiAssetStorageInfo retAssetStorage = new ToiAssetStorageInfo();
                    retAssetStorage.isRemote = result.pop_boolean();
                    retAssetStorage.partitionUuid = result.pop_String();
                    retAssetStorage.id = result.pop_String();
                    retAssetStorages.add(retAssetStorage);
                }
                Gson gson = new Gson();
                JsonArray assetStoragesArray = gson.toJsonTree(retAssetStorages).getAsJsonArray();
                outputResult.put("assetStorages", new JSONArray(assetStoragesArray.toString()));
                return retAssetStorages;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return assetStorages;
    }

    /**
     * Sets property values for an asset

     * @param id The id of the asset to set properties for
     * @param properties The properties which should be set
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNoDataException Asset could not be found
     * @throws ToiNotEnoughResourcesException Could not open indexers due to reaching max caps.
     */
    public void setProperties(String id, List<ToiProperty> properties) throws ToiInvalidArgumentException, ToiNoDataException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(id);
        for (int index = 0; index < properties.size(); index++) {
            ToiProperty aProperty = properties.get(index);
            parameters.push_String(aProperty.id);
            parameters.push_String(aProperty.value);
        }
        parameters.push_int(properties.size());

        try {

            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "SetProperties", 14);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Removes properties from an asset. If a property specified is not on the asset
     * nothing will be removed for that property.
     * Remove of properties which are system defined is not allowed.
     * No property in the supplied list will be removed in case the removal of one of
     * them is not allowed.

     * @param id The id of the asset to remove properties from
     * @param properties The properties which should be removed
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     * @throws ToiNoDataException Asset could not be found
     * @throws ToiNotEnoughResourcesException Could not open indexers due to reaching max caps.
     */
    public void removeProperties(String id, List<String> properties) throws ToiInvalidArgumentException, ToiNoDataException, ToiNotEnoughResourcesException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(id);
        for (int index = 0; index < properties.size(); index++) {
            parameters.push_String(properties.get(index));
        }
        parameters.push_int(properties.size());

        try {
            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "RemoveProperties", 15);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
            if (e.getExceptionCode() == 606) {
                throw ToiException.ConvertToToiNotEnoughResourcesException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    protected ToiAssetManagerObserver observer = null;

    /**
     * Adds a listener for events. Must be paired with a removeEventListener call on the return object of this function.

     * @param listener The listener interface supplied by caller
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     */
    public void addEventListener(IToiAssetManagerListener listener) throws ToiInvalidArgumentException {
        if (observer == null) {
            observer = new ToiAssetManagerObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }
        observer.addListener(listener);
    }

    protected void registerObserver(int applicationId, String address) throws ToiInvalidArgumentException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_int(applicationId);
        parameters.push_String(address);

        try {
            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "RegisterObserver", 16);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }


    /**
     * Removes a listener for events.

     * @param  listener The listener interface supplied by caller
     *
     * @throws ToiInvalidArgumentException One of the supplied argument was invalid
     */
    public void removeEventListener(IToiAssetManagerListener listener) throws ToiInvalidArgumentException {
        int remaining = 0;
        if (observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }
        remaining = observer.removeListener(listener);
        if (remaining == 0) {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    protected void releaseObserver(String address) throws ToiInvalidArgumentException {
        BinIpcParameterStack parameters = new BinIpcParameterStack();
        parameters.push_String(address);

        try {
            BinIpcParameterStack result = invokeCall(parameters, ToiInterfaceName, "ReleaseObserver", 17);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

}
