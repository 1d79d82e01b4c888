/*
 * Queries a remote audio output configuration interface over binary IPC and turns the replies into
 * plain Java structures. Each query pushes its int arguments onto a parameter stack and invokes a
 * named method through the inherited invokeCall. It then pops the reply in a fixed order: mix
 * flag, active output format, option count, that many flag/format pairs, then input format.
 * Exception code 603 becomes an invalid-argument exception. Other call failures leave the reply
 * stack null.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToiAudioOutputConfiguration extends ToiInstanceBase {
    /**
     * Interface name sent with every invokeCall from this class, so the remote side can route the
     * named method.
     */
    protected static final String ToiInterfaceName = "IToiAudioOutputConfiguration";

    /**
     * The object address is handed to the base class, which uses it to reach the remote instance.
     */
    protected ToiAudioOutputConfiguration(String objectAddress) {
        super(objectAddress);
    }

    /**
     * Each constant carries the int used on the wire, since formats are pushed and popped as plain
     * ints.
     */
    public enum ToiAudioFormat {
        AUDIO_FORMAT_NULL(0),
        AUDIO_FORMAT_MPEG_1(1),
        AUDIO_FORMAT_MPEG_2(2),
        AUDIO_FORMAT_AC3(3),
        AUDIO_FORMAT_AC3_PLUS(4),
        AUDIO_FORMAT_AAC_HE(5),
        AUDIO_FORMAT_AAC_LC(6),
        AUDIO_FORMAT_DTS(7),
        AUDIO_FORMAT_DTS_HD(8),
        AUDIO_FORMAT_PCM_2CH(9),
        AUDIO_FORMAT_PCM_MULTI(10),
        AUDIO_FORMAT_MP3(11),;

        private int mValue;

        private ToiAudioFormat(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over all constants. For example, 3 yields AUDIO_FORMAT_AC3, while 12
         * matches nothing and throws.
         */
        public static ToiAudioFormat toEnum(int value) throws Exception {
            for (ToiAudioFormat val : values()) {
                if (val.mValue == value) {
                    return val;
                }
            }

            throw new Exception("Unsupported enum value:" + value);
        }
    }
        /**
         * One possible output format for a given input, plus whether mixing applies to it.
         */
        public static class ToiAudioFormatOption extends ToiStructureBase {
                public boolean mixFlag;
                public ToiAudioFormat format;

                /**
                 * Alternative construction from JSON text through Gson, matching fields by name.
                 */
                protected static ToiAudioFormatOption Builder(String jsonString) {
                    ToiAudioFormatOption s = new Gson().fromJson(jsonString, ToiAudioFormatOption.class);
                    return s;
                }

        }
    /**
     * Ties an input format to the output currently in use and to every output the device offers
     * for it.
     */
    public static class ToiAudioFormatMapping extends ToiStructureBase {
        public boolean activeMixFlag;
        public ToiAudioFormat activeOutputFormat;
        /**
         * Starts as an empty list so that the IPC parser can append options directly without
         * allocating one first.
         */
        public List<ToiAudioFormatOption> outputFormatOptionList = new ArrayList<ToiAudioFormatOption>();
        public ToiAudioFormat inputFormat;

        protected static ToiAudioFormatMapping Builder(String jsonString) {
            ToiAudioFormatMapping s = new Gson().fromJson(jsonString, ToiAudioFormatMapping.class);
            return s;
        }
    }
    /**
     * Returns the mapping for one codec on one output port, or null when the call fails with a
     * code other than 603 or the reply cannot be read.
     */
    public ToiAudioFormatMapping getFormatMapping(int outputPortDeviceId, ToiAudioFormat audioCodec) throws ToiInvalidArgumentException {
        BinIpcParameterStack paramsStack = new BinIpcParameterStack();

        // Argument order is port id first, then codec; the remote method reads them in that order.
        paramsStack.push_int(outputPortDeviceId);
        // the audio format is passed as its int value
        paramsStack.push_int(audioCodec.getValue());


        BinIpcParameterStack binStack = null;
        try {
            // invoke call, to get the outcome of the current TOI call.
           binStack = invokeCall(paramsStack, ToiInterfaceName, "GetFormatMapping", 0);
        }
        catch (ToiException ex) {
            // Only code 603 is rethrown. Any other code is swallowed, so binStack stays null and
            // the method falls through to return null.
            switch (ex.getExceptionCode()) {
                case 603:
                    throw ToiException.ConvertToToiInvalidArgumentException(ex.getMessage());
            }
        }

        JSONObject jsonResults = new JSONObject();
        if (binStack != null) {
            try {
                // read all out parameters
                ToiAudioFormatMapping result = new ToiAudioFormatMapping();

                // Pops must follow the reply layout exactly. Reading a field out of order would
                // misalign every later value.
                result.activeMixFlag = binStack.pop_boolean();
                try {
                    // If the int is not a known format, the field is left null. The int has
                    // already been popped, so later reads stay aligned.
                    result.activeOutputFormat = ToiAudioFormat.toEnum(binStack.pop_int());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // number of output format options
                int outputFormatOptionListLength = binStack.pop_int();
                // Each option takes one boolean then one int from the stack. A count of zero
                // leaves the list empty.
                for (int idx = 0; idx < outputFormatOptionListLength; idx++) {
                    ToiAudioFormatOption option = new ToiAudioFormatOption();
                    option.mixFlag = binStack.pop_boolean();
                    try {
                        option.format = ToiAudioFormat.toEnum(binStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result.outputFormatOptionList.add(option);
                }

                try {
                    // The input format comes last in the reply, after all options.
                    result.inputFormat = ToiAudioFormat.toEnum(binStack.pop_int());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception ex1) {
                // this should be considered an internal error...
                ex1.printStackTrace();

            }

        }

        // Reached when the call failed or parsing threw part way through.
        return null;
    }


    /**
     * Returns every mapping for a port. Failures give an empty list rather than null, unlike
     * getFormatMapping.
     */
    public List<ToiAudioFormatMapping> getFormatMappingList(int outputPortDeviceId) throws ToiInvalidArgumentException {
        BinIpcParameterStack paramsStack = new BinIpcParameterStack();

        paramsStack.push_int(outputPortDeviceId);

        BinIpcParameterStack binStack = null;
        try {
            // invoke call, to get the outcome of the current TOI call.
            binStack = invokeCall(paramsStack, ToiInterfaceName, "GetFormatMappingList", 1);
        }
        catch (ToiException ex) {
            switch (ex.getExceptionCode()) {
                case 603:
                    throw ToiException.ConvertToToiInvalidArgumentException(ex.getMessage());
            }
        }

        List<ToiAudioFormatMapping> toiList = new ArrayList<>();
        JSONObject jsonResults = new JSONObject();
        if (binStack != null) {
            try {
                //read all out parameters, and generate Json Results structure
                List<ToiAudioFormatMapping> results = new ArrayList<>();


                // Number of mappings that follow. Each one has the same layout as the single reply
                // read by getFormatMapping.
                int formatMappingList = binStack.pop_int();
                for (int idx = 0; idx < formatMappingList; idx++) {
                    ToiAudioFormatMapping result = new ToiAudioFormatMapping();
                    result.activeMixFlag = binStack.pop_boolean();
                    try {
                        result.activeOutputFormat = ToiAudioFormat.toEnum(binStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A fresh option list is built per mapping and assigned at the end, replacing
                    // the empty default.
                    List<ToiAudioFormatOption> outputFormatOptionList = new ArrayList<ToiAudioFormatOption>();
                    JSONArray outputFormatOptionJSONList = new JSONArray(outputFormatOptionList);
                    // number of output format options
                    int optionListLength = binStack.pop_int();
                    // Same flag/format pair reading as in getFormatMapping, nested once per
                    // mapping.
                    for (int oidx = 0; oidx < optionListLength; oidx++) {
                        ToiAudioFormatOption option = new ToiAudioFormatOption();
                        option.mixFlag = binStack.pop_boolean();
                        try {
                            option.format = ToiAudioFormat.toEnum(binStack.pop_int());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        outputFormatOptionList.add(option);
                    }
                    result.outputFormatOptionList = outputFormatOptionList;
                    try {
                        // The input format closes each mapping, so the next iteration starts at
                        // the next mapping's mix flag.
                        result.inputFormat = ToiAudioFormat.toEnum(binStack.pop_int());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    results.add(result);
                }
                Gson gson = new Gson();
                jsonResults.put("formatMappingList", new JSONArray(gson.toJsonTree(results).getAsJsonArray().toString()) );
                return results;
            } catch (Exception ex1) {
                // this should be considered an internal error...
                ex1.printStackTrace();
                // Any parse error discards the mappings read so far and returns an empty list.
                return toiList;
            }
        }
        // Reached when the call failed with a non-603 code and no reply stack exists.
        return toiList;
    }

}
