/*
 * Sends DVB-C scan and sweep requests over a binary IPC parameter stack and turns their replies
 * into plain Java objects. The public scan and sweep methods each create an asynchronous result
 * operation on the frontend service's operation manager, then send a request tagged with that
 * operation's id. When a result arrives, the operation's readResult fetches the matching reply
 * with GetDvbCScanInfoResult or GetDvbCSweepInfoResult under the same id. Requests write each
 * optional field as its value followed by a presence flag, and each list as its items followed by
 * a count; replies are read flag first, then value. The enums carry the integer codes used in both
 * directions.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiDvbCScanner extends ToiDvbScannerBase
{
    /**
     * Modulation codes exchanged as ints: getValue gives the code to send, and toEnum maps a
     * received code back, so toEnum(3) returns MODULATION_QAM_64 while toEnum(6) throws because no
     * constant holds 6.
     */
    public enum ToiModulation {
        MODULATION_AUTO(0),
        MODULATION_QAM_16(1),
        MODULATION_QAM_32(2),
        MODULATION_QAM_64(3),
        MODULATION_QAM_128(4),
        MODULATION_QAM_256(5);

        private int mValue;

        ToiModulation(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiModulation toEnum(int value) throws Exception
        {
            for (ToiModulation e : values())
            {
                if (e.getValue() == value)
                {
                    return e;
                }
            }

            // Reached only when no constant matched; the reply parsers below catch this so that
            // one bad code does not abort the whole reply.
            throw new Exception("Unsupported enum value:" + value);
        }
    }

    /**
     * Outer FEC codes with the same lookup scheme as ToiModulation; toEnum accepts only 0 to 2.
     */
    public enum ToiFecOuter {
        FEC_OUTER_AUTO(0),
        FEC_OUTER_NONE(1),
        FEC_OUTER_RS_204_188(2);

        private int mValue;

        ToiFecOuter(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiFecOuter toEnum(int value) throws Exception
        {
            for (ToiFecOuter e : values())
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
     * Inner code-rate codes 0 to 10. The number, not the position in the list, is what gets sent,
     * so FEC_INNER_3_5 is 7 even though it follows 8_9; reordering constants changes nothing on
     * the wire, but changing a number does.
     */
    public enum ToiFecInner {
        FEC_INNER_AUTO(0),
        FEC_INNER_1_2(1),
        FEC_INNER_2_3(2),
        FEC_INNER_3_4(3),
        FEC_INNER_5_6(4),
        FEC_INNER_7_8(5),
        FEC_INNER_8_9(6),
        FEC_INNER_3_5(7),
        FEC_INNER_4_5(8),
        FEC_INNER_9_10(9),
        FEC_INNER_NO_CONVOLUTION_CODING(10);

        private int mValue;

        ToiFecInner(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static ToiFecInner toEnum(int value) throws Exception
        {
            for (ToiFecInner e : values())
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
     * Tuning hints for a scan. Each absent Optional goes out as a single false flag, while
     * symbolRate is pushed whenever the frontend block is present, as 0 if it was never set.
     */
    public static class ToiFrontendParameters extends ToiStructureBase
    {
        public Optional<ToiModulation> modulation = Optional.empty();
        public Optional<ToiFecOuter> fecOuter = Optional.empty();
        public Optional<ToiFecInner> fecInner = Optional.empty();

        public int symbolRate;

        /**
         * Deserializes with a new Gson instance on each call, using the public field names as JSON
         * keys.
         */
        protected static ToiFrontendParameters Builder(String jsonStr)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, ToiFrontendParameters.class );
        }
    }

    /**
     * Every field is optional. An instance with all fields empty yields exactly five false flags
     * between the operation id and the store mode.
     */
    public static class ToiScanParameters extends ToiStructureBase
    {
        public ToiScanParameters() { }

        public Optional<ToiFrontendParameters> frontendParameters = Optional.empty();
        /**
         * Each range is sent as a start and end (longs) and a step (int), in list order.
         */
        public Optional<List<ToiFrequencyRange>> frequencyRangeParameters = Optional.empty();
        public Optional<Long> frequency = Optional.empty();
        public Optional<List<Integer>> networkIds = Optional.empty();
        /**
         * Each mapping sends its nid, then its bids, then the bid count, so the bids list must not
         * be null.
         */
        public Optional<List<ToiNidBidMapping>> bouquets = Optional.empty();

        protected static ToiScanParameters Builder(String jsonStr)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, ToiScanParameters.class );
        }
    }

    /**
     * One tuned transponder. transportId and networkId are read for every reply entry; each
     * remaining field is filled only when its reply flag is true.
     */
    public static class ToiDvbCTransponderInfo extends ToiStructureBase
    {
        public ToiDvbCTransponderInfo() { };

        public int transportId;
        public int networkId;
        public Optional<Long> frequency = Optional.empty();
        public Optional<Integer> quality = Optional.empty();
        public Optional<Integer> bitErrorRate = Optional.empty();
        /**
         * The only field read with pop_double; frequency is read as a long, and all the others as
         * ints.
         */
        public Optional<Double> signalNoiseRatio = Optional.empty();
        public Optional<ToiModulation> modulation = Optional.empty();
        public Optional<Integer> symbolRate = Optional.empty();
        public Optional<Integer> rFLevel = Optional.empty();

        protected static ToiDvbCTransponderInfo Builder(String jsonStr)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, ToiDvbCTransponderInfo.class );
        }
    }

    /**
     * One scan result: the transponder it came from, plus an optional bouquet id and service list.
     */
    public static class ToiDvbCScanInfo extends ToiStructureBase
    {
        public ToiDvbCScanInfo() { }

        /**
         * Created up front so the scan reply parser can set transponder fields directly, without a
         * null check.
         */
        public ToiDvbCTransponderInfo transponder = new ToiDvbCTransponderInfo();
        public Optional<List<ToiServiceInfo>> services = Optional.empty();

        public Optional<Integer> bouquetId = Optional.empty();

        protected static ToiDvbCScanInfo Builder(String jsonStr)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, ToiDvbCScanInfo.class );
        }
    }

    /**
     * One point to probe in a sweep. Modulation is a plain field here, not an Optional, and the
     * FEC fields stay optional.
     */
    public static class ToiSweepParameters extends ToiStructureBase
    {
        public ToiModulation modulation;
        public Optional<ToiFecOuter> fecOuter = Optional.empty();
        public Optional<ToiFecInner> fecInner = Optional.empty();
        public long frequency;
        public int symbolRate;

        protected static ToiSweepParameters Builder(String jsonStr)
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, ToiSweepParameters.class );
        }
    }

    /**
     * Interface name passed with every IPC call made in this class.
     */
    protected static final String ToiInterfaceName = "IToiDvbCScanner";

    /**
     * Compared with readResult's argument. An operation fetches its reply only when the type
     * matches its request kind: 2 for scan, 3 for sweep.
     */
    protected static final int OP_RESULT_DVBC_SCAN_INFO = 2;
    protected static final int OP_RESULT_DVBC_SWEEP_INFO = 3;

    protected ToiDvbCScanner(String objAddress)
    {
        super(objAddress);
    }

    /**
     * Creates the operation before sending, so its id exists to tag the request. Argument and
     * precondition errors from the send are thrown here, synchronously, while the results are
     * fetched later through readResult.
     */
    public IToiAsynchronousResultOperation<List<ToiDvbCScanInfo>> scan(
            IToiAsynchronousResultOperationListener<List<ToiDvbCScanInfo>> callback,
            ToiScanParameters parameters,
            ToiStoreMode storeMode)

            throws ToiInvalidArgumentException, ToiInvalidPreconditionException
    {
        IToiAsynchronousResultOperation<List<ToiDvbCScanInfo>> operation=
                new ToiAsynchronousResultOperation<List<ToiDvbCScanInfo>>(
                        ToiFrontendService.getInstance().getOperationManager(), callback)
                {
                    // Returns an empty list when the result type is not scan info, and also when
                    // the fetch throws a ToiException, which is printed first.
                    @Override
                    protected List<ToiDvbCScanInfo> readResult(int resultType)
                    {
                        List<ToiDvbCScanInfo> ret = new ArrayList<>();

                        if (resultType != OP_RESULT_DVBC_SCAN_INFO)
                        {
                            return ret;
                        }

                        try
                        {
                            // getId is the same id that was sent with the Scan request, and it is
                            // what links this fetch to that request.
                            ret = getDvbCScanInfoResult(this.getId());
                        }
                        catch (ToiException e)
                        {
                            e.printStackTrace();
                        }

                        return ret;
                    }
                };

        scan(operation.getId(),
                parameters,
                storeMode);

        return  operation;
    }

    /**
     * Pushes, in order: the operation id, the frontend block, the frequency ranges, the single
     * frequency, the network ids, the bouquets and the store mode. Each optional part's data comes
     * before its flag. For example, a frontend with only MODULATION_QAM_64 and symbol rate 6900
     * pushes 3, true, false, false, 6900, true.
     */
    protected void scan(int operationId,
                        ToiScanParameters paramsObject,
                        ToiStoreMode storeMode)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();

        paramStack.push_int(operationId);

        boolean hasFrontendParameters = paramsObject.frontendParameters.isPresent();

        if (hasFrontendParameters)
        {
            boolean hasModulation = paramsObject.frontendParameters.get().modulation.isPresent();
            if (hasModulation)
            {
                paramStack.push_int(paramsObject.frontendParameters.get().modulation.get().getValue());
            }
            paramStack.push_boolean(hasModulation);

            boolean hasFecOuter = paramsObject.frontendParameters.get().fecOuter.isPresent();
            if (hasFecOuter)
            {
                paramStack.push_int(paramsObject.frontendParameters.get().fecOuter.get().getValue()) ;
            }
            paramStack.push_boolean(hasFecOuter);

            boolean hasFecInner = paramsObject.frontendParameters.get().fecInner.isPresent();
            if (hasFecInner)
            {
                paramStack.push_int(paramsObject.frontendParameters.get().fecInner.get().getValue());
            }
            paramStack.push_boolean(hasFecInner);

            paramStack.push_int(paramsObject.frontendParameters.get().symbolRate);
        }
        paramStack.push_boolean(hasFrontendParameters);

        boolean hasFrequencyRangeParameters = paramsObject.frequencyRangeParameters.isPresent();
        if (hasFrequencyRangeParameters)
        {
            // Ranges go out as start, end, step triples followed by the range count, so two ranges
            // put seven values before the flag.
            for (int i = 0; i < paramsObject.frequencyRangeParameters.get().size() ; i++)
            {
                ToiFrequencyRange range = paramsObject.frequencyRangeParameters.get().get(i);
                paramStack.push_long(range.start);
                paramStack.push_long(range.end);
                paramStack.push_int(range.step);
            }
            paramStack.push_int(paramsObject.frequencyRangeParameters.get().size());
        }
        paramStack.push_boolean(hasFrequencyRangeParameters);

        boolean hasFrequency = paramsObject.frequency.isPresent();
        if (hasFrequency)
        {
            paramStack.push_long(paramsObject.frequency.get());
        }
        paramStack.push_boolean(hasFrequency);

        boolean hasNetworkIds = paramsObject.networkIds.isPresent();
        if (hasNetworkIds)
        {
            // A present but empty list still sends a count of 0 and a true flag. This differs from
            // an empty Optional, which sends only false.
            for (int i = 0; i < paramsObject.networkIds.get().size(); i++)
            {
                paramStack.push_int(paramsObject.networkIds.get().get(i));
            }
            paramStack.push_int(paramsObject.networkIds.get().size());
        }
        paramStack.push_boolean(hasNetworkIds);

        boolean hasBids = paramsObject.bouquets.isPresent();
        if (hasBids)
        {
            // Nested lists: a mapping with nid 1 and bids [10, 20] pushes 1, 10, 20, 2. After all
            // mappings come the mapping count and then the flag.
            for (int i = 0; i < paramsObject.bouquets.get().size(); i++)
            {
                ToiNidBidMapping mapping = paramsObject.bouquets.get().get(i);
                paramStack.push_int(mapping.nid);
                for (int k = 0 ; k < mapping.bids.size(); k++)
                {
                    paramStack.push_int(mapping.bids.get(k));
                }
                paramStack.push_int(mapping.bids.size());
            }
            paramStack.push_int(paramsObject.bouquets.get().size());
        }
        paramStack.push_boolean(hasBids);

        // Sent last and in every case; a null storeMode fails here, before any call is made.
        paramStack.push_int(storeMode.getValue());

        try
        {
            invokeCall(paramStack, ToiInterfaceName, "Scan", 0);
        }
        catch (ToiException e)
        {
            // Remote codes 603 and 604 become the declared checked exceptions. Any other code is
            // wrapped in the unchecked UndeclaredThrowableException, so it can leave a method that
            // does not declare ToiException.
            if (e.getExceptionCode() == 603)
            {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604)
            {
                throw ToiException.ConvertToToiInvalidPreconditionException (e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

        return;
    }

    /**
     * Fetches the scan reply for an operation id and decodes it field by field. An exception
     * during decoding is printed, and the method then returns an empty list, because the result is
     * assigned only after every entry has been read.
     */
    protected List<ToiDvbCScanInfo> getDvbCScanInfoResult(int operationId)
            throws ToiInvalidArgumentException,  ToiNoDataException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();

        paramStack.push_int(operationId);

        BinIpcParameterStack ret = null;

        try
        {
            ret = invokeCall(paramStack, ToiInterfaceName, "GetDvbCScanInfoResult",
                             1,
                             1024 * 100);
        }
        catch (ToiException e)
        {
            // Only 603 and 605 are rethrown. For any other code ret stays null, and the method
            // returns an empty list.
            if (e.getExceptionCode() == 603)
            {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 605)
            {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }

        List<ToiDvbCScanInfo> retval = new ArrayList<>();
        JSONObject json = new JSONObject();

        if (ret != null)
        {
            try
            {
                List<ToiDvbCScanInfo> scanInfo = new ArrayList<>();
                // The reply starts with the entry count, and each entry must then be read in
                // exactly the order the remote side wrote it. Reading one value too many or too
                // few shifts every later field.
                int numScanInfo = ret.pop_int();

                for (int i = 0; i < numScanInfo; i++)
                {
                    ToiDvbCScanInfo info = new ToiDvbCScanInfo();

                    // Here the flag comes before the value it guards, the reverse of the request
                    // layout.
                    boolean hasBouquetId = ret.pop_boolean();
                    if (hasBouquetId)
                    {
                        info.bouquetId = Optional.of(ret.pop_int());
                    }

                    boolean hasServices = ret.pop_boolean();

                    if (hasServices)
                    {
                        ArrayList<ToiServiceInfo> serviceInfoArray = new ArrayList<ToiServiceInfo>();
                        JSONArray services =  new JSONArray(serviceInfoArray);
                        // A present services block is a count followed by a type, a name and an id
                        // for each service.
                        int numServices = ret.pop_int();

                        for (int k = 0; k < numServices; k++)
                        {
                            ToiServiceInfo serviceInfo = new ToiServiceInfo();
                            try
                            {
                                // An unknown service type is printed and left unset, but the name
                                // and id are still popped, so the stream stays aligned.
                                serviceInfo.type = ToiServiceType.toEnum(ret.pop_int());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            serviceInfo.name = ret.pop_String();
                            serviceInfo.id = ret.pop_String();

                            serviceInfoArray.add(serviceInfo);
                        }

                        info.services = Optional.of(serviceInfoArray);
                    }

                    // The transponder fields follow the services, and from here on an entry has
                    // the same layout as a sweep reply entry.
                    info.transponder.transportId = ret.pop_int();
                    info.transponder.networkId = ret.pop_int();

                    boolean hasRFLevel = ret.pop_boolean();
                    if (hasRFLevel)
                    {
                        int rfLevel = ret.pop_int();
                        info.transponder.rFLevel = Optional.of(rfLevel);
                    }

                    boolean hasSymbolRate = ret.pop_boolean();
                    if (hasSymbolRate)
                    {
                        int symbolRate = ret.pop_int();
                        info.transponder.symbolRate = Optional.of(symbolRate);
                    }

                    boolean hasModulation = ret.pop_boolean();
                    if (hasModulation)
                    {
                        ToiModulation modulation = null;
                        try {
                            modulation = ToiModulation.toEnum(ret.pop_int());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An unsupported modulation code still uses up its int; ofNullable then
                        // leaves the field empty instead of failing the entry.
                        info.transponder.modulation = Optional.ofNullable(modulation);
                    }

                    boolean hasSNR = ret.pop_boolean();
                    if (hasSNR)
                    {
                        double snr = ret.pop_double();
                        info.transponder.signalNoiseRatio = Optional.of(snr);
                    }

                    boolean hasBitErrorRate = ret.pop_boolean();
                    if (hasBitErrorRate)
                    {
                        int ber = ret.pop_int();
                        info.transponder.bitErrorRate = Optional.of(ber);
                    }

                    boolean hasSignalQuality = ret.pop_boolean();
                    if (hasSignalQuality)
                    {
                        int signalQuality = ret.pop_int();
                        info.transponder.quality = Optional.of(signalQuality);
                    }

                    boolean hasFrequency = ret.pop_boolean();
                    if (hasFrequency)
                    {
                        long frequency = ret.pop_long();
                        info.transponder.frequency = Optional.of(frequency);
                    }

                    scanInfo.add(info);
                }

                Gson gson = new Gson();

                JsonArray jsonArray = gson.toJsonTree(scanInfo).getAsJsonArray();

                json.put("results", new JSONArray(jsonArray.toString()));

                // Reached only after every entry and the Gson conversion have succeeded, so a
                // partly decoded reply is never returned.
                retval = scanInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retval;
    }

    /**
     * Follows the same flow as scan: the operation is created, the Sweep request is sent with its
     * id, and the operation is returned. Its results are read later through readResult, for result
     * type 3.
     */
    public IToiAsynchronousResultOperation<List<ToiDvbCTransponderInfo>> sweep(
            IToiAsynchronousResultOperationListener<List<ToiDvbCTransponderInfo>> callback,
            List<ToiSweepParameters> parameters)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException
    {
        IToiAsynchronousResultOperation<List<ToiDvbCTransponderInfo>> operation=
                new ToiAsynchronousResultOperation<List<ToiDvbCTransponderInfo>>(
                        ToiFrontendService.getInstance().getOperationManager(), callback)
                {
                    @Override
                    protected List<ToiDvbCTransponderInfo> readResult(int resultType)
                    {
                        // Returns an empty list for any other result type, and when the fetch
                        // throws.
                        List<ToiDvbCTransponderInfo> ret = new ArrayList<>();

                        if (resultType != OP_RESULT_DVBC_SWEEP_INFO)
                        {
                            return ret;
                        }

                        try
                        {
                            ret = getDvbCSweepInfoResult(this.getId());
                        }
                        catch (ToiException e)
                        {
                            e.printStackTrace();
                        }

                        return ret;
                    }
                };;

        sweep(operation.getId(),
                parameters);

        return  operation;
    }

    /**
     * Each entry sends a frequency, a modulation, optional outer and inner FEC codes (value, then
     * flag) and a symbol rate; the entry count comes last. For example, one entry with frequency
     * 474000, MODULATION_QAM_256, no FEC and symbol rate 6900 sends 474000, 5, false, false, 6900,
     * then 1. An empty list sends only the id and 0.
     */
    protected void sweep(int operationId,
                         List<ToiSweepParameters> paramsObject)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();

        paramStack.push_int(operationId);

        for (int i = 0; i < paramsObject.size(); i++)
        {
            ToiSweepParameters params = paramsObject.get(i);
            paramStack.push_long(params.frequency);
            // Modulation is read without a presence check, so every entry must have it set.
            paramStack.push_int(params.modulation.getValue());

            boolean hasFecOuter = params.fecOuter.isPresent();
            if (hasFecOuter)
            {
                paramStack.push_int(params.fecOuter.get().getValue());
            }
            paramStack.push_boolean(hasFecOuter);

            boolean hasFecInner = params.fecInner.isPresent();
            if (hasFecInner)
            {
                paramStack.push_int(params.fecInner.get().getValue());
            }
            paramStack.push_boolean(hasFecInner);

            paramStack.push_int(params.symbolRate);
        }
        paramStack.push_int(paramsObject.size());

        try
        {
            invokeCall(paramStack, ToiInterfaceName, "Sweep", 2);
        }
        catch (ToiException e)
        {
            // Maps errors as scan does: 603 and 604 become the checked exceptions, and any other
            // code is wrapped unchecked.
            if (e.getExceptionCode() == 603)
            {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 604)
            {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

        return;
    }

    /**
     * Fetches the sweep reply for the operation id and decodes a count followed by one transponder
     * record per entry. The records use the same flag-then-value order as the transponder part of
     * a scan reply.
     */
    protected List<ToiDvbCTransponderInfo> getDvbCSweepInfoResult(int operationId)
            throws ToiInvalidArgumentException,  ToiNoDataException
    {
        BinIpcParameterStack paramStack = new BinIpcParameterStack();

        paramStack.push_int(operationId);

        BinIpcParameterStack ret = null;

        try
        {
            ret = invokeCall(paramStack, ToiInterfaceName, "GetDvbCSweepInfoResult",
                             3,
                             1024 * 100);
        }
        catch (ToiException e)
        {
            // Only 603 and 605 are rethrown; any other code leaves ret null, and an empty list is
            // returned.
            if (e.getExceptionCode() == 603)
            {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else if (e.getExceptionCode() == 605)
            {
                throw ToiException.ConvertToToiNoDataException(e.getMessage());
            }
        }

        List<ToiDvbCTransponderInfo> retval = new ArrayList<>();
        JSONObject json = new JSONObject();

        if (ret != null)
        {
            try
            {
                List<ToiDvbCTransponderInfo> transInfo = new ArrayList<>();
                int numTransInfo = ret.pop_int();

                for (int i = 0; i < numTransInfo; i++)
                {
                    ToiDvbCTransponderInfo info = new ToiDvbCTransponderInfo();

                    // These two fields have no flags and are read for every entry.
                    info.transportId = ret.pop_int();
                    info.networkId = ret.pop_int();

                    boolean hasRFLevel = ret.pop_boolean();
                    if (hasRFLevel)
                    {
                        int rfLevel = ret.pop_int();
                        info.rFLevel = Optional.of(rfLevel);
                    }

                    boolean hasSymbolRate = ret.pop_boolean();
                    if (hasSymbolRate)
                    {
                        int symbolRate = ret.pop_int();
                        info.symbolRate = Optional.of(symbolRate);
                    }

                    boolean hasModulation = ret.pop_boolean();
                    if (hasModulation)
                    {
                        ToiModulation modulation = null;
                        try {
                            modulation = ToiModulation.toEnum(ret.pop_int());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As in the scan reply, an unsupported code is consumed and the field is
                        // left empty.
                        info.modulation = Optional.ofNullable(modulation);
                    }

                    boolean hasSNR = ret.pop_boolean();
                    if (hasSNR)
                    {
                        double snr = ret.pop_double();
                        info.signalNoiseRatio = Optional.of(snr);
                    }

                    boolean hasBitErrorRate = ret.pop_boolean();
                    if (hasBitErrorRate)
                    {
                        int ber = ret.pop_int();
                        info.bitErrorRate = Optional.of(ber);
                    }

                    boolean hasSignalQuality = ret.pop_boolean();
                    if (hasSignalQuality)
                    {
                        int signalQuality = ret.pop_int();
                        info.quality = Optional.of(signalQuality);
                    }

                    boolean hasFrequency = ret.pop_boolean();
                    if (hasFrequency)
                    {
                        long frequency = ret.pop_long();
                        info.frequency = Optional.of(frequency);
                    }

                    transInfo.add(info);
                }

                Gson gson = new Gson();

                JsonArray jsonArray = gson.toJsonTree(transInfo).getAsJsonArray();

                json.put("results", new JSONArray(jsonArray.toString()));

                // Assigned only once decoding has finished, so a decoding exception leaves the
                // empty list in place.
                retval = transInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retval;
    }
}
