package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiDvbScannerBase extends ToiInstanceBase{
    protected static final String ToiInterfaceName = "IToiDvbScannerBase";

    public static final int NIT_ACTUAL = -1;
    public static final int OP_ERROR_NO_FRONTEND_SIGNAL = -3;
    public static final int OP_ERROR_BOUQUET_UNKNOWN = -4;
    public static final int OP_ERROR_BARKER_UNAVAILABLE = -5;

    protected static final int OP_RESULT_SCAN_INFO = 1;

    protected ToiDvbScannerBase(String objAddress) {
        super(objAddress);
    }

    public List<ToiScanInfo> getScanInfoResult(int operationId) throws ToiInvalidArgumentException, ToiNoDataException{
        BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();
        binIpcParameterStack.push_int(operationId);

        BinIpcParameterStack binIpcResultBuffer = null;
        try {
            binIpcResultBuffer = invokeCall(binIpcParameterStack, ToiInterfaceName, "GetScanInfoResult",
                    0, 102400);
        } catch (ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 605) {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }

        List<ToiScanInfo> list = new ArrayList<>();
        JSONObject objects = new JSONObject();

        if(binIpcResultBuffer != null) {
            try {
                List<ToiScanInfo> scanInfos = new ArrayList<>();
                int size = binIpcResultBuffer.pop_int();
                for(int i = 0; i < size; i++){
                    ToiScanInfo tempScanInfo = new ToiScanInfo();
                    boolean bBouquetId = binIpcResultBuffer.pop_boolean();
                    if(bBouquetId){
                        tempScanInfo.bouquetId = Optional.of(binIpcResultBuffer.pop_int());
                    }

                    boolean bService = binIpcResultBuffer.pop_boolean();
                    if(bService){
                        List<ToiServiceInfo> toiServiceInfos = new ArrayList<>();
                        JSONArray services = new JSONArray(toiServiceInfos);
                        int listServiceCount = binIpcResultBuffer.pop_int();
                        for(int j = 0; j < listServiceCount; j++){
                            ToiServiceInfo toiServiceInfo = new ToiServiceInfo();
                            try {
                                toiServiceInfo.type = ToiServiceType.toEnum(binIpcResultBuffer.pop_int());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            toiServiceInfo.name = binIpcResultBuffer.pop_String();
                            toiServiceInfo.id = binIpcResultBuffer.pop_String();

                            toiServiceInfos.add(toiServiceInfo);
                        }
                        tempScanInfo.services = Optional.of(toiServiceInfos);
                    }

                    tempScanInfo.transponder.networkId = binIpcResultBuffer.pop_int();

                    boolean bFrequency = binIpcResultBuffer.pop_boolean();
                    if(bFrequency){
                        long frequency = binIpcResultBuffer.pop_long();
                        tempScanInfo.transponder.frequency = Optional.of(frequency);
                    }

                    scanInfos.add(tempScanInfo);
                }
                Gson gson = new Gson();

                objects.put("results", new JSONArray(gson.toJsonTree(scanInfos).getAsJsonArray().toString()));


                return scanInfos;

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return list;
    }

    public void releaseInstance() {
        BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();
        try {
            invokeCall(binIpcParameterStack, ToiInterfaceName, "ReleaseInstance", 1);
        } catch (ToiException e) {
            e.printStackTrace();
        }
    }

    public static class ToiScanInfo extends ToiStructureBase{
        /** Information about searched signal */
        public ToiTransponderInfo transponder;
        /** Found services*/
        public Optional<List<ToiServiceInfo>> services;
        /** Bouquet id for which the scan was performed */
        public Optional<Integer> bouquetId;

        public ToiScanInfo(){
            transponder = new ToiTransponderInfo();
            services = Optional.empty();
            bouquetId = Optional.empty();
        }

        protected static ToiScanInfo Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiScanInfo.class);
        }
    }

    public static class ToiFrequencyRange extends ToiStructureBase{
        /** Start frequency*/
        public long start;
        /** End frequency*/
        public long end;
        /** Step frequency*/
        public int step;

        protected static ToiFrequencyRange Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiFrequencyRange.class);
        }
    }

    /** @brief A structure which contains DVB network ID and list of bouquet IDs in that network */
    public static class ToiNidBidMapping extends ToiStructureBase{
        public int nid;
        public List<Integer> bids;

        public ToiNidBidMapping(){
            bids = new ArrayList<>();
        }

        protected static ToiNidBidMapping Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiNidBidMapping.class);
        }
    }

    public static class ToiTransponderInfo extends ToiStructureBase{
        /** Network ID returned by NIT/NIT actual */
        public int networkId;
        /** Frequency in Hz or None if frequency is not defined in NIT/NIT actual.*/
        public Optional<Long> frequency;

        public ToiTransponderInfo(){
            frequency = Optional.empty();
        }

        protected static ToiTransponderInfo Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiTransponderInfo.class);
        }
    }

    public static class ToiServiceInfo extends ToiStructureBase{
        /** Service name returned in SDT*/
        public String name;
        /** Service id (URI) returned in SDT*/
        public String id;
        /** Service type returned in SDT*/
        public ToiServiceType type;

        protected static ToiServiceInfo Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiServiceInfo.class);
        }
    }

    public enum ToiStoreMode
    {
        /**< Delete all existing services from database before storing new services found with current scan operation.*/
        STORE_MODE_OVERWRITE(0),
        /**< Update existing services in database based on scan results. Items and ER are
                     * added if they are not found in database. Existing items are updated or their ER is
                     * deleted depending on scan results.*/
        STORE_MODE_UPDATE(1);

        private int mValue;

        ToiStoreMode(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiStoreMode toEnum(int v) throws Exception {
            for (ToiStoreMode value : ToiStoreMode.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    public enum ToiServiceType
    {
        /**< Digital television service*/
        SERVICE_TYPE_DIGITAL_TV(1),
        /**< It is a non-visual audio service that would be delivered to a personal radio receiver. It has no quality constraints.*/
        SERVICE_TYPE_DIGITAL_RADIO(2),
        /**< It delivers teletext information and may carry language information, subtitling information and programme scheduling information.  Data transmission service. */
        SERVICE_TYPE_TELETEXT(3),
        /**< NVOD reference service. It points to an NVOD time-shifted service that carries the same programme.*/
        SERVICE_TYPE_NVOD_REFERENCE(4),
        /**< NVOD Timeshifted service. It refers to the NVOD reference service that carries the same programme.*/
        SERVICE_TYPE_NVOD_TIMESHIFTED(5),
        /**< A service that provides a mosaic format.*/
        SERVICE_TYPE_MOSAIC(6),
        /**< It is a non-visual audio service that would be delivered to a personal radio receiver.*/
        SERVICE_TYPE_FM_RADIO(7),
        /**< DVB SRM service*/
        SERVICE_TYPE_DVB_SRM(8),
        /**< Advanced codec Digital Radio Sound Service (AC)*/
        SERVICE_TYPE_ADVANCED_CODEC_DIGITAL_RADIO_SOUND(10),
        /**< H.264 encoded service that provides a mosaic format.*/
        SERVICE_TYPE_H264_MOSAIC(11),
        /**< It is intended to carry DATA information intended for access by an application of an IRD.*/
        SERVICE_TYPE_DATA_BROADCAST(12),
        /**< The service carries the DVB-MHP Application.*/
        SERVICE_TYPE_DVB_MHP(16),
        /**< MPEG-2 HD digital television service*/
        SERVICE_TYPE_MPEG2_HD_DIGITAL_TV(17),
        /**< H.264 encoded SD Digital Television Service*/
        SERVICE_TYPE_H264_SD_DIGITAL_TV(22),
        /**< H.264 encoded SD NVOD Timeshifted service*/
        SERVICE_TYPE_H264_SD_NVOD_TIMESHIFTED(23),
        /**< H.264 encoded SD NVOD reference service*/
        SERVICE_TYPE_H264_SD_NVOD_REFERENCE(24),
        /**< H.264 encoded HD Digital Television Service*/
        SERVICE_TYPE_H264_HD_DIGITAL_TV(25),
        /**< H.264 encoded HD NVOD Timeshifted service*/
        SERVICE_TYPE_H264_HD_NVOD_TIMESHIFTED(26),
        /**< H.264 encoded HD NVOD reference service*/
        SERVICE_TYPE_H264_HD_NVOD_REFERENCE(27),
        /**< H.264 encoded frame compatible plano-stereoscopic 3DTV service*/
        SERVICE_TYPE_H264_3D_DIGITAL_TV(28),
        /**< H.264 encoded frame compatible plano-stereoscopic NVOD Timeshifted 3DTV service*/
        SERVICE_TYPE_H264_3D_NVOD_TIMESHIFTED(29),
        /**< H.264 encoded frame compatible plano-stereoscopic NVOD reference service*/
        SERVICE_TYPE_H264_3D_NVOD_REFERENCE(30),
        /**< HEVC digital television service*/
        SERVICE_TYPE_HEVC_DIGITAL_TV(31),
        /**< HEVC UHD digital television service*/
        SERVICE_TYPE_HEVC_UHD_DIGITAL_TV(32);

        private int mValue;

        ToiServiceType(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiServiceType toEnum(int v) throws Exception {
            for (ToiServiceType value : ToiServiceType.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }
}
