/*
 * Sends a DVB-S (satellite) scan request to a remote scanner and returns an asynchronous operation
 * that yields the list of scan results. The public scan method registers an operation with the
 * frontend service's operation manager and passes that operation's id into the protected scan
 * method. The protected scan encodes the parameters onto a binary IPC parameter stack and invokes
 * the remote "Scan" method. When the operation later completes with OP_RESULT_SCAN_INFO, its
 * readResult fetches the results through the inherited getScanInfoResult. The nested enums carry
 * fixed integer wire values, and the parameter structures mark unset fields with empty Optionals.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ToiDvbSScanner extends ToiDvbScannerBase{
    /**
     * Hides the base class constant of the same name, so calls made from this class go to the
     * DVB-S interface. getScanInfoResult is defined in the base class and still uses the base
     * interface name.
     */
    protected static final String ToiInterfaceName = "IToiDvbSScanner";

    protected ToiDvbSScanner(String objAddress) {
        super(objAddress);
    }

    /**
     * Checks all Transponders and store the results (services, bouquet id and frequency).
     * @param callback - callback to be called when operation completes
     * @param scanParameters - scan parameters
     * @param storeMode - store scan info results to database
     * @return Asynchronous result operation
     * @throws ToiInvalidArgumentException - supplied parameter value is not valid
     * @throws ToiInvalidPreconditionException - DVB Scanner is not created or database clear is in progress
     */
    public IToiAsynchronousResultOperation<List<ToiScanInfo>> scan(
                          IToiAsynchronousResultOperationListener<List<ToiScanInfo>> callback,
                          ToiScanParameters scanParameters,
                          ToiStoreMode storeMode)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException{
        // The operation manager comes from the frontend service singleton, so every scanner's
        // operations share one id space and one completion dispatch.
        ToiOperationManager operationManager = ToiFrontendService.getInstance().getOperationManager();

        // An anonymous subclass lets the generic operation turn a completion code into a typed
        // result by calling back into this scanner.
        ToiAsynchronousResultOperation<List<ToiScanInfo>> operation = new ToiAsynchronousResultOperation<List<ToiScanInfo>>(
                operationManager, callback){
            @Override
            protected List<ToiScanInfo> readResult(int resultCode) {
                List<ToiScanInfo> scanInfoList = new ArrayList<>();
                // Only OP_RESULT_SCAN_INFO fetches data. Any other result code, such as the
                // negative OP_ERROR values in the base class, returns the empty list created
                // above.
                switch (resultCode){
                    case OP_RESULT_SCAN_INFO:
                        int opId = getId();
                        try {
                            // getId() is the id that was sent with the Scan call, so the remote
                            // side can look up the results stored for that operation.
                            scanInfoList = getScanInfoResult(opId);
                        } catch (ToiException e) {
                            // A failed fetch is only printed, and the listener receives the empty
                            // list rather than an exception.
                            e.printStackTrace();
                        }
                }
                return scanInfoList;
            }
        };
        // The operation must exist before the remote call because its id is the first value
        // pushed. If this call throws, the exception propagates and the caller never receives the
        // operation.
        scan(operation.getId(), scanParameters, storeMode);

        return operation;
    }

    /**
     * Encodes the request in a fixed order: the operation id, then every field, then the store
     * mode. Each optional field is written as its value or values, if present, followed by a
     * presence boolean. This order must match the remote decoder exactly, so reordering or
     * inserting a field changes the wire format.
     */
    protected void scan(int operationId, ToiScanParameters scanParameters, ToiStoreMode storeMode)
            throws ToiInvalidArgumentException, ToiInvalidPreconditionException{
        BinIpcParameterStack binIpcParameterStack = new BinIpcParameterStack();

        binIpcParameterStack.push_int(operationId);

        // With no frontend parameters, only a single false is written here. With them and only fec
        // set, the pushes are system, polarization, symbolRate, the fec value, true, then four
        // falses for the absent fields, and finally true.
        boolean bFrontendParameters = scanParameters.frontendParameters.isPresent();
        if(bFrontendParameters){
            // system, polarization and symbolRate are required. A null system or polarization
            // throws NullPointerException from getValue before anything is sent.
            binIpcParameterStack.push_int(scanParameters.frontendParameters.get().system.getValue());

            binIpcParameterStack.push_int(scanParameters.frontendParameters.get().polarization.getValue());

            binIpcParameterStack.push_int(scanParameters.frontendParameters.get().symbolRate);

            boolean bFec = scanParameters.frontendParameters.get().fec.isPresent();
            if(bFec){
                binIpcParameterStack.push_int(scanParameters.frontendParameters.get().fec.get().getValue());
            }
            binIpcParameterStack.push_boolean(bFec);

            boolean bModulation = scanParameters.frontendParameters.get().modulation.isPresent();
            if(bModulation) {
                binIpcParameterStack.push_int(scanParameters.frontendParameters.get().modulation.get().getValue());
            }
            binIpcParameterStack.push_boolean(bModulation);

            boolean bRollOff = scanParameters.frontendParameters.get().rollOff.isPresent();
            if(bRollOff) {
                binIpcParameterStack.push_int(scanParameters.frontendParameters.get().rollOff.get().getValue());
            }
            binIpcParameterStack.push_boolean(bRollOff);

            boolean bOrbitalFlag = scanParameters.frontendParameters.get().orbitalFlag.isPresent();
            if(bOrbitalFlag) {
                binIpcParameterStack.push_int(scanParameters.frontendParameters.get().orbitalFlag.get().getValue());
            }
            binIpcParameterStack.push_boolean(bOrbitalFlag);

            boolean bOrbitalPosition = scanParameters.frontendParameters.get().orbitalPosition.isPresent();
            if(bOrbitalPosition) {
                // The orbital position is the only field sent as a double.
                binIpcParameterStack.push_double(scanParameters.frontendParameters.get().orbitalPosition.get());
            }
            binIpcParameterStack.push_boolean(bOrbitalPosition);
        }
        binIpcParameterStack.push_boolean(bFrontendParameters);

        boolean bFrequencyRange = scanParameters.frequencyRangeParameters.isPresent();
        if(bFrequencyRange) {
            // Lists are written as their elements, then the element count, then the flag. For two
            // ranges this gives start, end, step, start, end, step, 2, true. An empty but present
            // list sends 0 and true.
            for (int i = 0; i < scanParameters.frequencyRangeParameters.get().size(); i++) {
                ToiFrequencyRange toiFrequencyRange = scanParameters.frequencyRangeParameters.get().get(i);
                binIpcParameterStack.push_long(toiFrequencyRange.start);
                binIpcParameterStack.push_long(toiFrequencyRange.end);
                binIpcParameterStack.push_int(toiFrequencyRange.step);
            }
            binIpcParameterStack.push_int(scanParameters.frequencyRangeParameters.get().size());
        }
        binIpcParameterStack.push_boolean(bFrequencyRange);

        boolean bFrequency = scanParameters.frequency.isPresent();
        if(bFrequency){
            // A single frequency is independent of the range list; both may be present in the same
            // request.
            binIpcParameterStack.push_long(scanParameters.frequency.get());
        }
        binIpcParameterStack.push_boolean(bFrequency);

        boolean bNetworkIds = scanParameters.networkIds.isPresent();
        if(bNetworkIds){
            for(int i = 0; i < scanParameters.networkIds.get().size(); i++){
                binIpcParameterStack.push_int(scanParameters.networkIds.get().get(i));
            }
            binIpcParameterStack.push_int(scanParameters.networkIds.get().size());
        }
        binIpcParameterStack.push_boolean(bNetworkIds);

        boolean bBouquetIds = scanParameters.bouquetIds.isPresent();
        if(bBouquetIds){
            for(int i = 0; i < scanParameters.bouquetIds.get().size(); i++){
                binIpcParameterStack.push_int(scanParameters.bouquetIds.get().get(i));
            }
            binIpcParameterStack.push_int(scanParameters.bouquetIds.get().size());
        }
        binIpcParameterStack.push_boolean(bBouquetIds);

        boolean bAreaCodes = scanParameters.areaCodes.isPresent();
        if(bAreaCodes){
            for(int i = 0; i < scanParameters.areaCodes.get().size(); i++){
                // Area codes go out as strings; the ids above go out as ints.
                binIpcParameterStack.push_String(scanParameters.areaCodes.get().get(i));
            }
            binIpcParameterStack.push_int(scanParameters.areaCodes.get().size());
        }
        binIpcParameterStack.push_boolean(bAreaCodes);

        // The store mode is mandatory and comes last. A null storeMode throws NullPointerException
        // before the remote call.
        binIpcParameterStack.push_int(storeMode.getValue());

        try {
            invokeCall(binIpcParameterStack, ToiInterfaceName, "Scan", 0);
        } catch (ToiException e) {
            // Code 603 becomes an invalid-argument exception and 604 an invalid-precondition
            // exception. Any other code is wrapped in the unchecked UndeclaredThrowableException,
            // because this method declares only those two checked types.
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            } else if (e.getExceptionCode() == 604) {
                throw ToiException.ConvertToToiInvalidPreconditionException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }

    }

    /**
     * getValue gives the integer written on the wire. toEnum reverses it by a linear search over
     * values() and throws a plain Exception for an unknown integer.
     */
    public enum ToiDeliverySystem
    {
        /** DVB-S delivery system*/
        DELIVERY_SYSTEM_DVB_S(0),
        /** DVB-S2 delivery system*/
        DELIVERY_SYSTEM_DVB_S2(1);

        private int mValue;

        ToiDeliverySystem(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiDeliverySystem toEnum(int v) throws Exception {
            for (ToiDeliverySystem value : ToiDeliverySystem.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * Wire values run from 0 to 3 in declaration order and are sent through getValue in the
     * frontend block.
     */
    public enum ToiModulation
    {
        /** Automatic modulation detection*/
        MODULATION_AUTO(0),
        /** QPSK modulation*/
        MODULATION_QPSK(1),
        /** 8PSK modulation*/
        MODULATION_PSK_8(2),
        /** 16QAM modulation*/
        MODULATION_QAM_16(3);

        private int mValue;

        ToiModulation(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiModulation toEnum(int v) throws Exception {
            for (ToiModulation value : ToiModulation.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * Values are indices, not the factor itself: ROLL_OFF_ALFA_20 sends 2, not 20.
     */
    public enum ToiRollOff
    {
        /** Roll-off factor 0.35*/
        ROLL_OFF_ALFA_35(0),
        /** Roll-off factor 0.25*/
        ROLL_OFF_ALFA_25(1),
        /** Roll-off factor 0.20*/
        ROLL_OFF_ALFA_20(2);

        private int mValue;

        ToiRollOff(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiRollOff toEnum(int v) throws Exception {
            for (ToiRollOff value : ToiRollOff.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * The integer is an index, not the code rate: FEC_3_5 sends 7 and FEC_NO_CONVOLUTION_CODING
     * sends 10.
     */
    public enum ToiFec
    {
        /** Automatic FEC detection*/
        FEC_AUTO(0),
        /** FEC 1/2*/
        FEC_1_2(1),
        /** FEC 2/3*/
        FEC_2_3(2),
        /** FEC 3/4*/
        FEC_3_4(3),
        /** FEC 5/6*/
        FEC_5_6(4),
        /** FEC 7/8*/
        FEC_7_8(5),
        /** FEC 8/9*/
        FEC_8_9(6),
        /** FEC 3/5*/
        FEC_3_5(7),
        /** FEC 4/5*/
        FEC_4_5(8),
        /** FEC 9/10*/
        FEC_9_10(9),
        /** FEC none*/
        FEC_NO_CONVOLUTION_CODING(10);

        private int mValue;

        ToiFec(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiFec toEnum(int v) throws Exception {
            for (ToiFec value : ToiFec.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * The flag is sent separately from the orbital position double, each with its own presence
     * boolean.
     */
    public enum ToiOrbitalFlag
    {
        /** Orbital position for west orbital flag*/
        ORBITAL_FLAG_WEST(0),
        /** Orbital position for east orbital flag*/
        ORBITAL_FLAG_EAST(1);

        private int mValue;

        ToiOrbitalFlag(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiOrbitalFlag toEnum(int v) throws Exception {
            for (ToiOrbitalFlag value : ToiOrbitalFlag.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * Sent unconditionally whenever frontend parameters are present, because polarization is not
     * optional.
     */
    public enum ToiPolarization
    {
        /** Horizontal polarization*/
        POLARIZATION_HORIZONTAL(0),
        /** Vertical polarization*/
        POLARIZATION_VERTICAL(1),
        /** Circular left polarization*/
        POLARIZATION_CIRCULAR_LEFT(2),
        /** Circular right polarization*/
        POLARIZATION_CIRCULAR_RIGHT(3);

        private int mValue;

        ToiPolarization(int mValue) {
            this.mValue = mValue;
        }
        public int getValue() {
            return mValue;
        }
        public static ToiPolarization toEnum(int v) throws Exception {
            for (ToiPolarization value : ToiPolarization.values()) {
                if (value.mValue == v) {
                    return value;
                }
            }
            throw new Exception("Unsupported enum value:" + v);
        }
    }

    /**
     * Groups the tuner settings for a satellite scan. The three plain fields are always encoded;
     * the Optional fields are encoded only when present.
     */
    public static class ToiFrontendParameters extends ToiStructureBase{
        /** Satelite delivery system type */
        public ToiDeliverySystem system;

        /** Satelite polarization */
        public ToiPolarization polarization;

        /** Satelite symbol rate */
        public int symbolRate;

        /** Satelite Forward Error Correction type */
        public Optional<ToiFec> fec;

        /** Satelite modulation method */
        public Optional<ToiModulation> modulation;

        /** Satelite roll-off factor */
        public Optional<ToiRollOff> rollOff;

        /** Flag for determining orbital position
         * (east or west) */
        public Optional<ToiOrbitalFlag> orbitalFlag;

        /** Satelite orbital position*/
        public Optional<Double> orbitalPosition;

        /**
         * The plain fields keep their defaults: system and polarization stay null and symbolRate
         * 0. Set the two enums before scanning to avoid a NullPointerException during encoding.
         */
        public ToiFrontendParameters(){
            fec = Optional.empty();
            modulation = Optional.empty();
            rollOff = Optional.empty();
            orbitalFlag = Optional.empty();
            orbitalPosition = Optional.empty();
        }

        /**
         * Parses JSON with Gson. Because a no-argument constructor exists, fields missing from the
         * JSON keep the empty Optionals set there.
         */
        protected static ToiFrontendParameters Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiFrontendParameters.class);
        }
    }

    /**
     * Every field is optional. A default instance encodes as the operation id, six false flags and
     * the store mode.
     */
    public static class ToiScanParameters extends ToiStructureBase{
        /** Parameters for scan via tuner */
        public Optional<ToiFrontendParameters> frontendParameters;

        /** List of frequency range parameters */
        public Optional<List<ToiFrequencyRange>> frequencyRangeParameters;

        /** Frequency */
        public Optional<Long> frequency;

        /** List of Network IDs to be checked */
        public Optional<List<Integer>> networkIds;

        /** List of Bouquet IDs to be checked */
        public Optional<List<Integer>> bouquetIds;

        /** List of area codes to be checked */
        public Optional<List<String>> areaCodes;

        /**
         * Starts each field as empty rather than null, because the encoder calls isPresent on
         * every field without a null check.
         */
        public ToiScanParameters(){
            frontendParameters = Optional.empty();
            frequencyRangeParameters = Optional.empty();
            frequency = Optional.empty();
            networkIds = Optional.empty();
            bouquetIds = Optional.empty();
            areaCodes = Optional.empty();
        }

        protected static ToiScanParameters Builder(String jsonString){
            return new Gson().fromJson(jsonString, ToiScanParameters.class);
        }
    }
}
