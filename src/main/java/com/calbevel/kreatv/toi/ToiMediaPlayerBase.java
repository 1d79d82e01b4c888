/*
 * Wraps a remote media player interface. Each getter packs its arguments into a
 * BinIpcParameterStack, calls invokeCall with ToiInterfaceName, a method name and an integer
 * index, and then pops the reply fields in a fixed order into enums or small structure classes.
 * Reply integers become enums through each enum's toEnum scan; a code that matches no constant is
 * printed and leaves that field null, and the rest of the reply is still read. In the getters,
 * ToiException codes 603, 607, 609 and 610 become specific checked exceptions where the method
 * declares them, while other codes are printed or dropped and the getter returns null, 0, false or
 * an empty list. Event delivery depends on the shared observer field: addEventListener creates and
 * registers it once, the subscribe methods send its address, and removeEventListener releases it
 * when its last listener is removed.
 */
package com.calbevel.kreatv.toi;

import com.google.gson.Gson;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * ToiMediaPlayerBase
 * Methods and members of TOI media player base.
 */
public class ToiMediaPlayerBase extends ToiInstanceBase {
    /**
     * Protected, so instances are built only by subclasses or by code in this package; the object
     * address is passed unchanged to ToiInstanceBase.
     */
    protected ToiMediaPlayerBase(final String objAddress) {
        super(objAddress);
    }

    /**
     * Single-bit flags for the mask returned by getCapabilities. Each is a distinct power of two
     * from 0x0001 to 0x0080, so they combine and test with bitwise operators. Example: a mask of
     * 0x0019 is 0x0010 | 0x0008 | 0x0001, so SETPOSITION, GETPOSITION and PAUSE are set, while
     * (0x0019 & CAPABILITY_REWIND) is 0.
     */
    public static final int CAPABILITY_PAUSE = 0x0001;
    public static final int CAPABILITY_REWIND = 0x0002;
    public static final int CAPABILITY_FASTFORWARD = 0x0004;
    public static final int CAPABILITY_GETPOSITION = 0x0008;
    public static final int CAPABILITY_SETPOSITION = 0x0010;
    public static final int CAPABILITY_FREEZE = 0x0020;
    public static final int CAPABILITY_TIMESHIFT = 0x0040;
    public static final int CAPABILITY_MEDIA_BUFFER = 0x0080;

    /**
     * Named pace values, ints like the entries of ToiStreamInfo.paces and the ToiPaceInfo fields.
     * PACE_FASTFORWARD is five times PACE_PLAY, PACE_REWIND is its negation, and PACE_PAUSE is
     * zero.
     */
    public static final int PACE_PAUSE = 0;
    public static final int PACE_PLAY = 1000;
    public static final int PACE_REWIND = -5000;
    public static final int PACE_FASTFORWARD = 5000;

    /**
     * The hex literal has its top bit set, so as a Java int it is negative. When it is compared
     * with the long positions in ToiPositionInfo it is sign-extended, not read as an unsigned
     * 32-bit value.
     */
    public static final int POSITION_LIVE = 0x9F9F9FA0;

    /**
     * Callback ids 1700 to 1708: nine consecutive values, one per named event kind.
     */
    public static final int CALLBACK_ON_STATE_CHANGED = 1700;
    public static final int CALLBACK_ON_DATA_AVAILABLE = 1701;
    public static final int CALLBACK_ON_POSITION_STATUS_CHANGED = 1702;
    public static final int CALLBACK_ON_STREAM_INFO_CHANGED = 1703;
    public static final int CALLBACK_ON_PARAMETER_CHANGED = 1704;
    public static final int CALLBACK_ON_TIMESHIFT_STATE_CHANGED = 1705;
    public static final int CALLBACK_ON_CAPABILITIES_CHANGED = 1706;
    public static final int CALLBACK_ON_PRESENTATION_STATUS_CHANGED = 1707;
    public static final int CALLBACK_ON_MEDIA_BUFFER_STATUS_CHANGED = 1708;

    /**
     * Passed as the interface argument of every invokeCall in this class, so every remote call
     * made here targets the same interface name.
     */
    protected static final String ToiInterfaceName = "IToiMediaPlayerBase";
    /**
     * Aliases the lowest callback id, 1700; the ids above it run without gaps up to 1708.
     */
    public static final int CALLBACK_ID_START = CALLBACK_ON_STATE_CHANGED;

    /**
     * Player state decoded by getState from the reply int. Here the codes 0 to 6 match declaration
     * order, but decoding goes through getValue, not ordinal(), so each constant must keep its
     * number even if the constants are reordered.
     */
    public enum ToiState {
        STATE_IDLE(0),
        STATE_CONNECTING(1),
        STATE_PAUSED(2),
        STATE_PLAYING(3),
        STATE_FASTFORWARDING(4),
        STATE_REWINDING(5),
        STATE_FAILED(6),;

        /**
         * Integer code used on the wire. The constructor sets it once, and getValue and toEnum
         * read it back.
         */
        private int mValue;

        private ToiState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan over values() that compares each constant's code. For example, toEnum(3)
         * returns STATE_PLAYING, while toEnum(7) matches nothing and throws a plain Exception with
         * the message "Unsupported enum value:7". Every enum in this class has this same lookup
         * over its own constants.
         */
        static public ToiState toEnum(int value) throws Exception {
            for (ToiState type: ToiState.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Origin of an error, read by getError and getTimeshiftError as the second int of their reply,
     * after details.
     */
    public enum ToiErrorSource {
        SOURCE_UNKNOWN(0),
        SOURCE_INTERNAL(1),
        SOURCE_HTTP(2),;

        private int mValue;

        private ToiErrorSource(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiErrorSource toEnum(int value) throws Exception {
            for (ToiErrorSource type: ToiErrorSource.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Kind of media component. getStreamInfo decodes it for each component entry, and the
     * per-component getters push its getValue() ahead of the component id.
     */
    public enum ToiComponentType {
        COMPONENT_AUDIO(0),
        COMPONENT_VIDEO(1),
        COMPONENT_SUBTITLE(2),
        COMPONENT_SUBTITLE_CAPTION(3),
        COMPONENT_SUBTITLE_SUPERIMPOSE(4),
        COMPONENT_TELETEXT_VBI(5),;

        private int mValue;

        private ToiComponentType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiComponentType toEnum(int value) throws Exception {
            for (ToiComponentType type: ToiComponentType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Decoded from the last field of the getTimeshiftInfo reply; an unknown code leaves
     * ToiTimeshiftInfo.state null.
     */
    public enum ToiTimeshiftState {
        TIMESHIFT_STATE_INACTIVE(0),
        TIMESHIFT_STATE_BUFFERING(1),
        TIMESHIFT_STATE_STOPPED(2),
        TIMESHIFT_STATE_BUFFERING_FAILED(3),;

        private int mValue;

        private ToiTimeshiftState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiTimeshiftState toEnum(int value) throws Exception {
            for (ToiTimeshiftState type: ToiTimeshiftState.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Audience code, read by getAudioStreamInfo right after componentTag.
     */
    public enum ToiAudioAudienceType {
        AUDIO_AUDIENCE_TYPE_UNKNOWN(0),
        AUDIO_AUDIENCE_TYPE_NORMAL(1),
        AUDIO_AUDIENCE_TYPE_VISUALLY_IMPAIRED(2),
        AUDIO_AUDIENCE_TYPE_HEARING_IMPAIRED(3),;

        private int mValue;

        private ToiAudioAudienceType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiAudioAudienceType toEnum(int value) throws Exception {
            for (ToiAudioAudienceType type: ToiAudioAudienceType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Channel layout code, read by getAudioStreamInfo after channelMode. The codes run 0 to 7
     * without gaps, so toEnum throws for 8 or for any negative code.
     */
    public enum ToiAudioChannelFormat {
        AUDIO_CHANNEL_FORMAT_UNKNOWN(0),
        AUDIO_CHANNEL_FORMAT_SINGLE_MONO(1),
        AUDIO_CHANNEL_FORMAT_DUAL_MONO(2),
        AUDIO_CHANNEL_FORMAT_STEREO(3),
        AUDIO_CHANNEL_FORMAT_3_FRONT_1_BACK(4),
        AUDIO_CHANNEL_FORMAT_3_FRONT_2_BACK(5),
        AUDIO_CHANNEL_FORMAT_3_FRONT_2_BACK_LFE(6),
        AUDIO_CHANNEL_FORMAT_3_FRONT_2_SIDE_2_BACK_LFE(7),;

        private int mValue;

        private ToiAudioChannelFormat(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiAudioChannelFormat toEnum(int value) throws Exception {
            for (ToiAudioChannelFormat type: ToiAudioChannelFormat.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Channel mode, read by getAudioStreamInfo just before channelFormat.
     */
    public enum ToiAudioChannelMode {
        AUDIO_CHANNEL_MODE_NORMAL(0),
        AUDIO_CHANNEL_MODE_DUAL_MONO_LEFT_ONLY(1),
        AUDIO_CHANNEL_MODE_DUAL_MONO_RIGHT_ONLY(2),
        AUDIO_CHANNEL_MODE_DUAL_MONO_STEREO(3),
        AUDIO_CHANNEL_MODE_DUAL_MONO_MIXED(4),;

        private int mValue;

        private ToiAudioChannelMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiAudioChannelMode toEnum(int value) throws Exception {
            for (ToiAudioChannelMode type: ToiAudioChannelMode.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Decoded from the first int of the getAudioStreamInfo reply. Codes 0 to 13 are accepted; any
     * other code leaves encodingType null, and the rest of the reply is still read.
     */
    public enum ToiAudioEncodingType {
        AUDIO_ENCODING_TYPE_UNKNOWN(0),
        AUDIO_ENCODING_TYPE_PCM(1),
        AUDIO_ENCODING_TYPE_MPEG1(2),
        AUDIO_ENCODING_TYPE_MPEG2(3),
        AUDIO_ENCODING_TYPE_AAC(4),
        AUDIO_ENCODING_TYPE_AC3(5),
        AUDIO_ENCODING_TYPE_EAC3(6),
        AUDIO_ENCODING_TYPE_EAC3_ATMOS(7),
        AUDIO_ENCODING_TYPE_VORBIS(8),
        AUDIO_ENCODING_TYPE_OPUS(9),
        AUDIO_ENCODING_TYPE_DTS(10),
        AUDIO_ENCODING_TYPE_WMA(11),
        AUDIO_ENCODING_TYPE_WMA_PRO(12),
        AUDIO_ENCODING_TYPE_WMA_LOSSLESS(13),;

        private int mValue;

        private ToiAudioEncodingType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiAudioEncodingType toEnum(int value) throws Exception {
            for (ToiAudioEncodingType type: ToiAudioEncodingType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Shared by ToiVideoStreamInfo and ToiSubtitleStreamInfo; each of their getters decodes it
     * from one reply int.
     */
    public enum ToiAspectRatio {
        ASPECT_RATIO_UNKNOWN(0),
        ASPECT_RATIO_4_3(1),
        ASPECT_RATIO_16_9(2),;

        private int mValue;

        private ToiAspectRatio(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiAspectRatio toEnum(int value) throws Exception {
            for (ToiAspectRatio type: ToiAspectRatio.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Active format code, read by getVideoStreamInfo after frameRate; its codes 0 to 10 have no
     * gaps.
     */
    public enum ToiActiveFormatDescriptor {
        ACTIVE_FORMAT_UNKNOWN(0),
        ACTIVE_FORMAT_16_9_TOP(1),
        ACTIVE_FORMAT_14_9_TOP(2),
        ACTIVE_FORMAT_MORE_THAN_16_9_CENTRE(3),
        ACTIVE_FORMAT_SAME_AS_CODED(4),
        ACTIVE_FORMAT_4_3_CENTRE(5),
        ACTIVE_FORMAT_16_9_CENTRE(6),
        ACTIVE_FORMAT_14_9_CENTRE(7),
        ACTIVE_FORMAT_4_3_SHOOT_AND_PROTECT_14_9_CENTRE(8),
        ACTIVE_FORMAT_16_9_SHOOT_AND_PROTECT_14_9_CENTRE(9),
        ACTIVE_FORMAT_16_9_SHOOT_AND_PROTECT_4_3_CENTRE(10),;

        private int mValue;

        private ToiActiveFormatDescriptor(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiActiveFormatDescriptor toEnum(int value) throws Exception {
            for (ToiActiveFormatDescriptor type: ToiActiveFormatDescriptor.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Unlike the other enums here, the codes have gaps: 0x00 to 0x06, then 0x80 and 0xFF. So
     * toEnum(0x07) or toEnum(0x7F) throws and leaves video3dFormat null, while toEnum(0xFF)
     * returns VIDEO_3D_FORMAT_NOT_SPECIFIED.
     */
    public enum ToiVideo3dSourceFormat {
        VIDEO_3D_SRC_FORMAT_CHECKERBOARD(0x00),
        VIDEO_3D_SRC_FORMAT_COLUMN_BASED(0x01),
        VIDEO_3D_SRC_FORMAT_ROW_BASED(0x02),
        VIDEO_3D_SRC_FORMAT_SIDE_BY_SIDE(0x03),
        VIDEO_3D_SRC_FORMAT_TOP_BOTTOM(0x04),
        VIDEO_3D_SRC_FORMAT_TEMPORAL(0x05),
        VIDEO_3D_SRC_FORMAT_RESERVED(0x06),
        VIDEO_3D_FORMAT_CANCELED(0x80),
        VIDEO_3D_FORMAT_NOT_SPECIFIED(0xFF),;

        private int mValue;

        private ToiVideo3dSourceFormat(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiVideo3dSourceFormat toEnum(int value) throws Exception {
            for (ToiVideo3dSourceFormat type: ToiVideo3dSourceFormat.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Scan mode: the first mandatory field that getVideoStreamInfo reads after the three optional
     * flag pairs.
     */
    public enum ToiVideoScanMode {
        VIDEO_SCAN_MODE_UNKNOWN(0),
        VIDEO_SCAN_MODE_INTERLACED(1),
        VIDEO_SCAN_MODE_PROGRESSIVE(2),;

        private int mValue;

        private ToiVideoScanMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiVideoScanMode toEnum(int value) throws Exception {
            for (ToiVideoScanMode type: ToiVideoScanMode.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Used for three separate optional fields of ToiPresentationInfo: bit depth, colorimetry and
     * luminosity status.
     */
    public enum ToiVideoPathStatus {
        STATUS_OK(0),
        STATUS_DEGRADED_HARDWARE_LIMITATION(1),
        STATUS_DEGRADED_SINK_LIMITATION(2),
        STATUS_DEGRADED_CONFIGURATION_LIMITATION(3),;

        private int mValue;

        private ToiVideoPathStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiVideoPathStatus toEnum(int value) throws Exception {
            for (ToiVideoPathStatus type: ToiVideoPathStatus.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Present in a video reply only when its validity flag is true, which is why it is stored in
     * an Optional field.
     */
    public enum ToiLuminosity {
        LUMINOSITY_SDR(0),
        LUMINOSITY_HDR10(1),
        LUMINOSITY_HLG(2),;

        private int mValue;

        private ToiLuminosity(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiLuminosity toEnum(int value) throws Exception {
            for (ToiLuminosity type: ToiLuminosity.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Decoded into ToiVideoStreamInfo.colorimetry only when the reply's colorimetry flag is true;
     * otherwise that Optional stays empty.
     */
    public enum ToiColorimetry {
        COLORIMETRY_BT601(0),
        COLORIMETRY_BT709(1),
        COLORIMETRY_BT2020(2),;

        private int mValue;

        private ToiColorimetry(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiColorimetry toEnum(int value) throws Exception {
            for (ToiColorimetry type: ToiColorimetry.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * The first optional field of the getVideoStreamInfo reply. The codes are indices 0 to 2, not
     * bit counts: BITDEPTH_10 has code 1 and BITDEPTH_12 has code 2.
     */
    public enum ToiBitDepth {
        BITDEPTH_8(0),
        BITDEPTH_10(1),
        BITDEPTH_12(2),;

        private int mValue;

        private ToiBitDepth(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiBitDepth toEnum(int value) throws Exception {
            for (ToiBitDepth type: ToiBitDepth.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Subtitle audience type: the last enum that getSubtitleStreamInfo reads before the language
     * string.
     */
    public enum ToiSubtitleType {
        SUBTITLE_UNKNOWN(0),
        SUBTITLE_NORMAL(1),
        SUBTITLE_HEARING_IMPAIRED(2),;

        private int mValue;

        private ToiSubtitleType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiSubtitleType toEnum(int value) throws Exception {
            for (ToiSubtitleType type: ToiSubtitleType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Subtitle format code, read by getSubtitleStreamInfo between aspectRatio and type.
     */
    public enum ToiSubtitleFormat {
        SUBTITLE_DVB(0),
        SUBTITLE_ARIB(1),
        SUBTITLE_TELETEXT(2),
        SUBTITLE_DVD(3),
        SUBTITLE_XSUB(4),
        SUBTITLE_SRT(5),
        SUBTITLE_SCTE27(6),
        SUBTITLE_WEBVTT(7),
        SUBTITLE_ID3PNG(8),
        SUBTITLE_TTML(9),;

        private int mValue;

        private ToiSubtitleFormat(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiSubtitleFormat toEnum(int value) throws Exception {
            for (ToiSubtitleFormat type: ToiSubtitleFormat.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Receive mode, read by getSubtitleStreamInfo after recordDmfMode. This enum has one more
     * constant than ToiRecordDmfMode, so code 3 decodes here but throws in that enum.
     */
    public enum ToiReceiveDmfMode {
        RECEIVE_DMF_MODE_AUTO(0),
        RECEIVE_DMF_MODE_NON_AUTO(1),
        RECEIVE_DMF_MODE_SELECT(2),
        RECEIVE_DMF_MODE_SPECIAL(3),;

        private int mValue;

        private ToiReceiveDmfMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiReceiveDmfMode toEnum(int value) throws Exception {
            for (ToiReceiveDmfMode type: ToiReceiveDmfMode.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Record mode: the first enum in the subtitle reply, right after componentTag. Only codes 0 to
     * 2 are accepted.
     */
    public enum ToiRecordDmfMode {
        RECORD_DMF_MODE_AUTO(0),
        RECORD_DMF_MODE_NON_AUTO(1),
        RECORD_DMF_MODE_SELECT(2),;

        private int mValue;

        private ToiRecordDmfMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiRecordDmfMode toEnum(int value) throws Exception {
            for (ToiRecordDmfMode type: ToiRecordDmfMode.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Result of getTeletextStreamInfo, which fills only language, from a reply holding one string.
     */
    public static class ToiTeletextStreamInfo extends ToiStructureBase {
        public String language;


        /**
         * Builds an instance from a JSON document with a default Gson, which matches JSON keys to
         * field names. A key missing from the document leaves that field at the value the
         * no-argument constructor gave it. Every structure class in this class has this same
         * Builder.
         */
        protected static ToiTeletextStreamInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiTeletextStreamInfo.class);
        }
    }

    /**
     * Filled by getSubtitleStreamInfo. Any enum field whose code went unrecognised stays null,
     * while componentTag and language are always set whenever the getter returns an object.
     */
    public static class ToiSubtitleStreamInfo extends ToiStructureBase {
        public ToiSubtitleType type;
        public ToiSubtitleFormat format;
        public ToiAspectRatio aspectRatio;
        public int componentTag;
        public ToiReceiveDmfMode receiveDmfMode;
        public ToiRecordDmfMode recordDmfMode;
        public String language;


        /**
         * A default Gson maps enum fields by constant name, such as "SUBTITLE_DVB", not by the
         * integer that getValue returns, so JSON for this Builder must use the names.
         */
        protected static ToiSubtitleStreamInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiSubtitleStreamInfo.class);
        }
    }

    /**
     * Filled by getAudioStreamInfo. Enum fields may be null when a reply code matched no constant,
     * but the ints and strings are set whenever an object comes back. It holds two language
     * strings and a free-form encoding string alongside encodingType.
     */
    public static class ToiAudioStreamInfo extends ToiStructureBase {
        public ToiAudioEncodingType encodingType;
        public int componentTag;
        public ToiAudioAudienceType audienceType;
        public String subLanguage;
        public String language;
        public ToiAudioChannelMode channelMode;
        public ToiAudioChannelFormat channelFormat;
        public int sampleRate;
        public String encoding;


        protected static ToiAudioStreamInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiAudioStreamInfo.class);
        }
    }

    /**
     * Filled by getVideoStreamInfo. bitDepth, colorimetry and luminosity start as
     * Optional.empty(), so after new they are never null. They stay empty when the reply marks
     * them invalid or sends an unknown code.
     */
    public static class ToiVideoStreamInfo extends ToiStructureBase {
        public ToiActiveFormatDescriptor activeFormatDescriptor;
        public ToiAspectRatio aspectRatio;
        public int componentTag;
        public int resolutionY;
        public ToiVideo3dSourceFormat video3dFormat;
        public ToiVideoScanMode scanMode;
        public Optional<ToiBitDepth> bitDepth = Optional.empty();
        public Optional<ToiColorimetry> colorimetry = Optional.empty();
        public Optional<ToiLuminosity> luminosity = Optional.empty();
        public int frameRate;
        public int resolutionX;
        public String encoding;


        protected static ToiVideoStreamInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiVideoStreamInfo.class);
        }
    }

    /**
     * The lists start as empty ArrayLists, so callers can iterate them even when nothing was
     * added. getStreamInfo appends directly to these lists instead of replacing them.
     */
    public static class ToiStreamInfo extends ToiStructureBase {
        public List<ToiComponentEntry> availableComponents = new ArrayList<ToiComponentEntry>();
        public String title;
        public List<Integer> paces = new ArrayList<Integer>();
        public List<ToiComponentEntry> activeComponents = new ArrayList<ToiComponentEntry>();


        protected static ToiStreamInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiStreamInfo.class);
        }
    }

    /**
     * Filled by getPresentationInfo. The three status Optionals stay empty unless the reply flags
     * them valid, and the lock flags default to false.
     */
    public static class ToiPresentationInfo extends ToiStructureBase {
        public boolean isVideoLocked;
        public Optional<ToiVideoPathStatus> bitDepthStatus = Optional.empty();
        public Optional<ToiVideoPathStatus> colorimetryStatus = Optional.empty();
        public Optional<ToiVideoPathStatus> luminosityStatus = Optional.empty();
        public boolean isAudioLocked;


        protected static ToiPresentationInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiPresentationInfo.class);
        }
    }

    /**
     * range and pace are created eagerly, but getPositionInfo replaces both with freshly filled
     * objects. position is a long, like the range bounds.
     */
    public static class ToiPositionInfo extends ToiStructureBase {
        public ToiRange range = new ToiRange();
        public long position;
        public ToiPaceInfo pace = new ToiPaceInfo();


        protected static ToiPositionInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiPositionInfo.class);
        }
    }

    /**
     * Both getPositionInfo and getMediaBufferInfo pop endPosition from the reply before
     * startPosition.
     */
    public static class ToiRange extends ToiStructureBase {
        public long startPosition;
        public long endPosition;


        protected static ToiRange Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiRange.class);
        }
    }

    /**
     * Three pace ints, which getPositionInfo reads in the order current, target, requested.
     */
    public static class ToiPaceInfo extends ToiStructureBase {
        public int current;
        public int target;
        public int requested;


        protected static ToiPaceInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiPaceInfo.class);
        }
    }

    /**
     * Filled by getMediaBufferInfo. saturationLevel is the only double among these structures and
     * the first value that getter pops.
     */
    public static class ToiMediaBufferInfo extends ToiStructureBase {
        public ToiRange range = new ToiRange();
        public double saturationLevel;
        public ToiMediaBufferType type;


        protected static ToiMediaBufferInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiMediaBufferInfo.class);
        }
    }

    /**
     * Filled by getTimeshiftInfo, which reads contentId, then assetId, then recorderSessionId,
     * then state.
     */
    public static class ToiTimeshiftInfo extends ToiStructureBase {
        public String assetId;
        public String contentId;
        public int recorderSessionId;
        public ToiTimeshiftState state;


        protected static ToiTimeshiftInfo Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiTimeshiftInfo.class);
        }
    }

    /**
     * Error pair returned by getError and getTimeshiftError. details is copied as a raw int and
     * source is decoded, so source can be null while details is set.
     */
    public static class ToiError extends ToiStructureBase {
        public int details;
        public ToiErrorSource source;


        protected static ToiError Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiError.class);
        }
    }

    /**
     * Identifies one component. The per-component getters send type then id, while getStreamInfo
     * builds these entries from reply pairs in the order id then type.
     */
    public static class ToiComponentEntry extends ToiStructureBase {
        public int id;
        public ToiComponentType type;


        protected static ToiComponentEntry Builder(final String docString) {
            Gson gson = new Gson();
            return gson.fromJson(docString, ToiComponentEntry.class);
        }
    }

    /**
     * Buffer type, decoded from the last int of the getMediaBufferInfo reply.
     */
    public enum ToiMediaBufferType {
        MEDIA_BUFFER_TYPE_TIMESHIFT(0),
        MEDIA_BUFFER_TYPE_DOWNLOAD(1),;

        private int mValue;

        private ToiMediaBufferType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        static public ToiMediaBufferType toEnum(int value) throws Exception {
            for (ToiMediaBufferType type: ToiMediaBufferType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new Exception("Unsupported enum value:" + value);
        }
    };

    /**
     * Gets the current state.
     * Return state information.
     */
    public ToiState getState() {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            // No arguments are pushed, and the call goes out with index 0; across this class the
            // indices run from 0 to 25, one per remote method name. Any ToiException is printed
            // and swallowed here, leaving ret null, so the method returns null.
            ret = invokeCall(inParams, ToiInterfaceName, "GetState", 0);
        } catch(ToiException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        ToiState state = null;
        if (ret != null) {
            try {
                // If toEnum throws, state stays null and the put is skipped, but the null state is
                // still returned below.
                state = ToiState.toEnum(ret.pop_int());
                json.put("state",state.getValue());
            } catch(Exception e) {
                e.printStackTrace();
            }
            // A null result therefore covers both a failed call and a reply code that no ToiState
            // constant matches.
            return (state);
        }
        return null;
    }

    /**
     * Gets the current error.
     * Return error code and type(source).
     */
    public ToiError getError() {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            // Same reply handling as getTimeshiftError: any ToiException is printed and swallowed,
            // and a null ret gives a null result.
            ret = invokeCall(inParams, ToiInterfaceName, "GetError", 1);
        } catch(ToiException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiError error = new ToiError();
                // details is popped before source. When only the source code is unknown, source
                // stays null and the partly filled error is still returned; a failure while
                // popping details goes to the outer catch and returns null.
                error.details = ret.pop_int();
                try {
                    error.source = ToiErrorSource.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                return (error);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Specifies the session ID of the current selected media session.
     * Return media session ID
     */
    public int getSessionId() throws ToiSessionViolationException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetSessionId", 2);
        } catch(ToiException e) {
            // Only code 609 is rethrown, as ToiSessionViolationException. Any other ToiException
            // is dropped, ret stays null, and the method falls through to return 0, the same value
            // returned when the reply can't be read.
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        int id = 0;
        if (ret != null) {
            try {
                id = ret.pop_int();
                json.put("id",id);
            } catch(Exception e0) {
                e0.printStackTrace();
                return 0;
            }
            return (id);
        }
        return 0;
    }

    /**
     * Specifies the content URL of the current selected media session.
     * Return URL
     */
    public String getUrl() throws ToiSessionViolationException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetUrl", 3);
        } catch(ToiException e) {
            // Same error policy as getSessionId: 609 becomes ToiSessionViolationException, and
            // every other code ends with a null URL.
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        String url = null;
        if (ret != null) {
            try {
                url = ret.pop_String();
                json.put("url",url);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
            return (url);
        }
        return null;
    }

    /**
     * Retrieve stream information from the current selected media session.
     * Return stream information
     */
    public ToiStreamInfo getStreamInfo() throws ToiSessionViolationException,
    ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetStreamInfo", 4);
        } catch(ToiException e) {
            // 609 and 610 map to the two declared exceptions; any other code leaves ret null, and
            // the method returns null.
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiStreamInfo out = new ToiStreamInfo();
                ArrayList<Integer> _paces = new ArrayList<Integer>();
                // The reply is read in this order: a pace count and that many ints, an
                // active-component count and that many (id, type) pairs, an available-component
                // count and its pairs, then the title. Example: a reply starting 2, 1000, 5000, 0,
                // 1, 7, 1 gives paces [1000, 5000], no active components, and one available
                // component with id 7 of type COMPONENT_VIDEO. A count of zero or less skips its
                // loop.
                int length_paces=ret.pop_int();
                for(int count_paces=0;count_paces<length_paces;count_paces++) {
                    out.paces.add(ret.pop_int());
                }
                ArrayList<ToiComponentEntry> _activeComponents = new ArrayList<ToiComponentEntry>();
                int length_activeComponents=ret.pop_int();
                for(int count_activeComponents=0;count_activeComponents<length_activeComponents;count_activeComponents++) {
                    ToiComponentEntry component_activeComponents = new ToiComponentEntry();
                    // id comes before type here, the reverse of the order in which the
                    // per-component getters push them. An unknown type code is printed and the
                    // entry is still added with type null; passing that entry to a per-component
                    // getter then throws NullPointerException at component.type.
                    component_activeComponents.id = ret.pop_int();
                    try {
                        component_activeComponents.type = ToiComponentType.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.activeComponents.add(component_activeComponents);
                }
                ArrayList<ToiComponentEntry> _availableComponents = new ArrayList<ToiComponentEntry>();
                int length_availableComponents=ret.pop_int();
                for(int count_availableComponents=0;count_availableComponents<length_availableComponents;count_availableComponents++) {
                    ToiComponentEntry component_availableComponents = new ToiComponentEntry();
                    component_availableComponents.id = ret.pop_int();
                    try {
                        component_availableComponents.type = ToiComponentType.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.availableComponents.add(component_availableComponents);
                }
                // The title is the last field. If any pop fails along the way, the whole result is
                // discarded and null is returned, even though out already holds the earlier lists.
                out.title = ret.pop_String();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve video stream information of a selected media component.
     * Return video stream information
     */
    public ToiVideoStreamInfo getVideoStreamInfo(
            ToiComponentEntry component)
    throws ToiSessionViolationException, ToiInvalidArgumentException,
    ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        // component and component.type are both dereferenced here, before any remote call, so
        // either being null throws NullPointerException. The type code is pushed first, then the
        // id.
        inParams.push_int(component.type.getValue());
        inParams.push_int(component.id);

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetVideoStreamInfo", 5);
        } catch(ToiException e) {
            // Adds 603, as ToiInvalidArgumentException, to the 609 and 610 mappings; any other
            // code returns null.
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiVideoStreamInfo out = new ToiVideoStreamInfo();
                boolean bitDepthValid;
                // Each optional field is a boolean flag, followed by an int only when the flag is
                // true. When the flag is false no int is popped, so the next pop reads the
                // following flag. Example: true then 1, false, true then 2 give bitDepth
                // BITDEPTH_10, an empty colorimetry and luminosity LUMINOSITY_HLG.
                bitDepthValid = ret.pop_boolean();
                if (bitDepthValid) {
                    ToiBitDepth bitDepth = null;
                    try {
                        bitDepth = ToiBitDepth.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    // Optional.ofNullable turns a failed decode into an empty Optional instead of
                    // throwing, so an unknown code looks the same as an absent field.
                    out.bitDepth = Optional.ofNullable(bitDepth);
                }
                boolean colorimetryValid;
                colorimetryValid = ret.pop_boolean();
                if (colorimetryValid) {
                    ToiColorimetry colorimetry = null;
                    try {
                        colorimetry = ToiColorimetry.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.colorimetry = Optional.ofNullable(colorimetry);
                }
                boolean luminosityValid;
                luminosityValid = ret.pop_boolean();
                if (luminosityValid) {
                    ToiLuminosity luminosity = null;
                    try {
                        luminosity = ToiLuminosity.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.luminosity = Optional.ofNullable(luminosity);
                }
                try {
                    // The mandatory fields follow in a fixed order: scanMode, video3dFormat,
                    // componentTag, frameRate, activeFormatDescriptor, aspectRatio, resolutionY,
                    // resolutionX, encoding. pop_int runs before toEnum can throw, so a failed
                    // decode still consumes its int and the later fields stay aligned.
                    out.scanMode = ToiVideoScanMode.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.video3dFormat = ToiVideo3dSourceFormat.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                out.componentTag = ret.pop_int();
                out.frameRate = ret.pop_int();
                try {
                    out.activeFormatDescriptor = ToiActiveFormatDescriptor.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.aspectRatio = ToiAspectRatio.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                // Height is read before width. Both are plain ints, so swapping these pops would
                // go unnoticed.
                out.resolutionY = ret.pop_int();
                out.resolutionX = ret.pop_int();
                out.encoding = ret.pop_String();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve audio stream information of a selected media component.
     * Return audio stream information
     */
    public ToiAudioStreamInfo getAudioStreamInfo(
            ToiComponentEntry component)
    throws ToiSessionViolationException, ToiInvalidArgumentException,
    ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        // Same request as the video getter: the component type code, then the id. A null component
        // or type throws NullPointerException here.
        inParams.push_int(component.type.getValue());
        inParams.push_int(component.id);

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetAudioStreamInfo", 6);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiAudioStreamInfo out = new ToiAudioStreamInfo();
                try {
                    // Reply order: encodingType, componentTag, audienceType, subLanguage,
                    // language, channelMode, channelFormat, sampleRate, encoding. A failed enum
                    // decode is printed and leaves only that field null, without disturbing the
                    // reads after it.
                    out.encodingType = ToiAudioEncodingType.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                out.componentTag = ret.pop_int();
                try {
                    out.audienceType = ToiAudioAudienceType.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                // subLanguage arrives before language. Both are Strings, so swapping these two
                // pops would silently exchange the values.
                out.subLanguage = ret.pop_String();
                out.language = ret.pop_String();
                try {
                    out.channelMode = ToiAudioChannelMode.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.channelFormat = ToiAudioChannelFormat.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                out.sampleRate = ret.pop_int();
                out.encoding = ret.pop_String();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve subtitle stream information of the selected media component.
     * Return Subtitle stream information
     */
    public ToiSubtitleStreamInfo getSubtitleStreamInfo(
            ToiComponentEntry component)
    throws ToiSessionViolationException, ToiInvalidArgumentException,
    ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        inParams.push_int(component.type.getValue());
        inParams.push_int(component.id);

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetSubtitleStreamInfo", 7);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiSubtitleStreamInfo out = new ToiSubtitleStreamInfo();
                // Reply order: componentTag, recordDmfMode, receiveDmfMode, aspectRatio, format,
                // type, language. Each enum is decoded inside its own try, so an unknown code
                // costs only that field.
                out.componentTag = ret.pop_int();
                try {
                    out.recordDmfMode = ToiRecordDmfMode.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.receiveDmfMode = ToiReceiveDmfMode.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.aspectRatio = ToiAspectRatio.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.format = ToiSubtitleFormat.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    out.type = ToiSubtitleType.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                out.language = ret.pop_String();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve teletext stream information of the selected media component.
     * Return Teletext stream information
     */
    public ToiTeletextStreamInfo getTeletextStreamInfo(
            ToiComponentEntry component)
    throws ToiSessionViolationException, ToiInvalidArgumentException,
    ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        inParams.push_int(component.type.getValue());
        inParams.push_int(component.id);

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetTeletextStreamInfo", 8);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiTeletextStreamInfo out = new ToiTeletextStreamInfo();
                // The reply is a single string. A failed pop returns null, as does any error code
                // outside 603, 609 and 610.
                out.language = ret.pop_String();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Specifies a bit field defining current supported capabilities (video
     * playback) of the current selected media session.
     * Return capability mask
     */
    public int getCapabilities() throws ToiSessionViolationException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetCapabilities", 9);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        int capabilityMask = 0;
        if (ret != null) {
            try {
                // 0 is returned on an unmapped error or an unreadable reply, which looks the same
                // as a mask with no CAPABILITY bits set. Test single bits with (mask &
                // CAPABILITY_SETPOSITION) != 0.
                capabilityMask = ret.pop_int();
                json.put("capabilityMask",capabilityMask);
            } catch(Exception e0) {
                e0.printStackTrace();
                return 0;
            }
            return (capabilityMask);
        }
        return 0;
    }

    /**
     * Retrieve position information (position, range) from the currently
     * selected media session.
     * Return position information
     */
    public ToiPositionInfo getPositionInfo() throws ToiSessionViolationException, ToiOperationNotSupportedException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetPositionInfo", 10);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            // This getter also maps 607 to ToiOperationNotSupportedException, alongside 609 and
            // 610.
            if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiPositionInfo out = new ToiPositionInfo();
                ToiPaceInfo pace = new ToiPaceInfo();
                // Reply order: pace current, target and requested, then the range end and start,
                // then the position last. The new pace and range objects replace the ones created
                // by ToiPositionInfo's field initialisers.
                pace.current = ret.pop_int();
                pace.target = ret.pop_int();
                pace.requested = ret.pop_int();
                out.pace = pace;
                ToiRange range = new ToiRange();
                // endPosition is popped before startPosition; swapping these two would invert the
                // range without raising any error.
                range.endPosition = ret.pop_long();
                range.startPosition = ret.pop_long();
                out.range = range;
                out.position = ret.pop_long();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Specifies if the playback of the current selected media session
     * references a timeshift recorder session.
     * Return timeshiftPlayback
     */
    public boolean isTimeshiftPlayback() throws ToiSessionViolationException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "IsTimeshiftPlayback", 11);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        boolean timeshiftPlayback = false;
        if (ret != null) {
            try {
                // false stands both for a real false answer and for an unmapped error or
                // unreadable reply.
                timeshiftPlayback = ret.pop_boolean();
                json.put("timeshiftPlayback",timeshiftPlayback);
            } catch(Exception e0) {
                e0.printStackTrace();
                return false;
            }
            return (timeshiftPlayback);
        }
        return false;
    }

    /**
     * Retrieve timeshift information from the currently selected media session.
     * Return timeshift information
     */
    public ToiTimeshiftInfo getTimeshiftInfo()
    throws ToiSessionViolationException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetTimeshiftInfo", 12);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiTimeshiftInfo out = new ToiTimeshiftInfo();
                // contentId is read before assetId, then recorderSessionId, then the state enum;
                // only the state can end up null in a returned object.
                out.contentId = ret.pop_String();
                out.assetId = ret.pop_String();
                out.recorderSessionId = ret.pop_int();
                try {
                    out.state = ToiTimeshiftState.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Gets the current error(timeshift).
     * Return ERROR
     */
    public ToiError getTimeshiftError()
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            // Same layout as getError, details then source, sent as GetTimeshiftError with index
            // 13. Every ToiException is only printed.
            ret = invokeCall(inParams, ToiInterfaceName, "GetTimeshiftError", 13);
        } catch(ToiException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiError error = new ToiError();
                error.details = ret.pop_int();
                try {
                    error.source = ToiErrorSource.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                return (error);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the current media buffering information.
     * Return mediaBufferInfo
     */
    public ToiMediaBufferInfo getMediaBufferInfo()
    throws ToiSessionViolationException, ToiOperationNotSupportedException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetMediaBufferInfo", 14);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            // Like getPositionInfo, this maps 607, 609 and 610 to the declared exceptions; other
            // codes return null.
            if (e.getExceptionCode() == 607) {
                throw ToiException.ConvertToToiOperationNotSupportedException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiMediaBufferInfo out = new ToiMediaBufferInfo();
                // Reply order: saturationLevel as a double, the range end, the range start, then
                // the buffer type. An unknown type code leaves type null, but the range is always
                // replaced whenever an object comes back.
                out.saturationLevel = ret.pop_double();
                ToiRange range = new ToiRange();
                range.endPosition = ret.pop_long();
                range.startPosition = ret.pop_long();
                out.range = range;
                try {
                    out.type = ToiMediaBufferType.toEnum(ret.pop_int());
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve a media session's private parameter.
     * Return value
     */
    public String getParameter(
            String name)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        // The only argument is the parameter name. Unlike the session getters, this method doesn't
        // map 609: only 603 and 610 become exceptions, and any other code returns null.
        inParams.push_String(name);

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetParameter", 15);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        String value = null;
        if (ret != null) {
            try {
                value = ret.pop_String();
                json.put("value",value);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
            return (value);
        }
        return null;
    }

    /**
     * Retrieve a media session's private parameters.
     * Return parameters
     */
    public List<ToiMediaSession.ToiParameterInfo> getParameters(List<String> names)
    throws ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;
        // Names are pushed in list order with the count after them, so an empty list sends only
        // the count 0. A null list throws NullPointerException at names.size() before any call.
        for(int count_names=0;count_names<names.size();count_names++) {
            inParams.push_String(names.get(count_names));
        }
        inParams.push_int(names.size());

        try {
            // This call passes an extra int argument, 25000, after the index; the other calls in
            // this class use the four-argument form.
            ret = invokeCall(inParams, ToiInterfaceName, "GetParameters", 16, 25000);
        } catch(ToiException e) {
            // Only 610 is mapped here. Any other code leaves ret null, and the method returns the
            // empty list below, never null.
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        ArrayList<ToiMediaSession.ToiParameterInfo> arrayParameterInfo = new ArrayList<ToiMediaSession.ToiParameterInfo>();
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ArrayList<ToiMediaSession.ToiParameterInfo> parameters = new ArrayList<ToiMediaSession.ToiParameterInfo>();
                // Reply: an entry count, then for each entry a status code, a value string and a
                // name string. Example: a count of 1, a status code, then "on" and "mute" yields
                // one ToiParameterInfo whose parameter has value "on" and name "mute".
                int length_parameters=ret.pop_int();
                for(int count_parameters=0;count_parameters<length_parameters;count_parameters++) {
                    ToiMediaSession.ToiParameterInfo pi = new ToiMediaSession.ToiParameterInfo();
                    try {
                        pi.status = ToiMediaSession.ToiStatus.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    // value is read before name. The status is decoded with
                    // ToiMediaSession.ToiStatus.toEnum and stays null if unknown, but the entry is
                    // still added.
                    pi.parameter.value = ret.pop_String();
                    pi.parameter.name = ret.pop_String();
                    parameters.add(pi);
                }
                Gson gson = new Gson();
                json.put("parameters",new JSONArray(
                        gson.toJsonTree(parameters).getAsJsonArray().toString()));
                // The filled list is returned. If any pop fails, the partly built list is dropped
                // and the empty arrayParameterInfo comes back instead.
                return (parameters);
            } catch(Exception e0) {
                e0.printStackTrace();
                return arrayParameterInfo;
            }
        }
        return arrayParameterInfo;
    }

    /**
     * Subscribe to the change of a media session's private parameter. An
     * onParameterChanged event will be received by the listener on change of
     * the specified parameter. The parameter has to be unsubscribed with
     * {@link #unsubscribeParameter(IToiMediaPlayerListener, String)} if not
     * needed any more.
     *
     * @param listener Event listener.
     * @param name A name that identifies a parameter.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    public void subscribeParameter(
            IToiMediaPlayerListener listener,
            String name)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {
        // addEventListener runs first so that observer exists before its address is read. Without
        // it, observer would be null on a first call and getAddress would throw
        // NullPointerException.
        addEventListener(listener);
        this.subscribeParameter(observer.getAddress(), name);
    }

    /**
     * Low-level function to subscribe and register explicit address.
     * Subscribe to the change of a media session's private parameter. The
     * parameter has to be unsubscribed with
     * {@link #unsubscribeParameter(String, String)} if not needed any more.
     *
     * @param address Explicit address to receive subscription.
     * @param name A name that identifies a parameter.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    protected void subscribeParameter(
            String address,
            String name)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        inParams.push_String(address);
        inParams.push_String(name);

        try {
            invokeCall(inParams, ToiInterfaceName, "SubscribeParameter", 17);
        } catch(ToiException e) {
            // Every ToiException ends in a throw: 603 and 610 become the declared exceptions, and
            // any other code is wrapped in UndeclaredThrowableException, which is unchecked and so
            // needs no throws clause.
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Subscribe to the change of a media session's private parameters. An
     * onParameterChanged event will be received by the listener on change of
     * the specified parameters. The parameters have to be unsubscribed with
     * {@link #unsubscribeParameters(IToiMediaPlayerListener, List)} if not
     * needed any more.
     *
     * @param listener Event listener.
     * @param names Names that identify parameters.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    public void subscribeParameters(
            IToiMediaPlayerListener listener,
            List<String> names)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {
        addEventListener(listener);
        this.subscribeParameters(observer.getAddress(), names);
    }

    /**
     * Low-level function to subscribe and register explicit address.
     * Subscribe to the change of a media session's private parameters. The
     * parameters have to be unsubscribed with
     * {@link #unsubscribeParameters(String, List)} if not needed any more.
     *
     * @param address Explicit address to receive subscription.
     * @param names Names that identify parameters.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    protected void subscribeParameters(
            String address,
            List<String> names)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        // Address first, then each name in list order, then the count. Example: address A and
        // names [x, y] push A, x, y, 2.
        inParams.push_String(address);
        for(int count_names=0;count_names<names.size();count_names++) {
            inParams.push_String(names.get(count_names));
        }
        inParams.push_int(names.size());

        try {
            invokeCall(inParams, ToiInterfaceName, "SubscribeParameters", 18);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unsubscribe a parameter that has been subscribed before with
     * {@link #subscribeParameter(IToiMediaPlayerListener, String)}
     *
     * @param listener Event listener.
     * @param name A name that identifies a parameter.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    public void unsubscribeParameter(
            IToiMediaPlayerListener listener,
            String name)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {
        addEventListener(listener);
        this.unsubscribeParameter(observer.getAddress(), name);
    }

    /**
     * Unsubscribe a parameter that has been subscribed before with
     * {@link #subscribeParameter(String, String)}
     *
     * @param address Explicit address to unsubscribe.
     * @param name A name that identifies a parameter.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    protected void unsubscribeParameter(
            String address,
            String name)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        // Address then name, as in the protected subscribeParameter, with the same policy of
        // throwing for every error code.
        inParams.push_String(address);
        inParams.push_String(name);

        try {
            invokeCall(inParams, ToiInterfaceName, "UnsubscribeParameter", 19);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Unsubscribe parameters that have been subscribed before with
     * {@link #subscribeParameters(IToiMediaPlayerListener, List)}
     *
     * @param listener Event listener.
     * @param names Names that identify parameters.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    public void unsubscribeParameters(
            IToiMediaPlayerListener listener,
            List<String> names)
    throws ToiInvalidArgumentException, ToiUnavailableException
    {
        addEventListener(listener);
        this.unsubscribeParameters(observer.getAddress(), names);
    }

    /**
     * Unsubscribe parameters that have been subscribed before with
     * {@link #subscribeParameters(String, List)}
     *
     * @param address Explicit address to unsubscribe.
     * @param names Names that identify parameters.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     * @throws ToiUnavailableException The service is unavailable.
     */
    protected void unsubscribeParameters(
            String address,
            List<String> names
    ) throws ToiInvalidArgumentException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        // Same layout as subscribeParameters (address, names in order, then the count), sent under
        // UnsubscribeParameters with index 20.
        inParams.push_String(address);
        for(int count_names=0;count_names<names.size();count_names++) {
            inParams.push_String(names.get(count_names));
        }
        inParams.push_int(names.size());

        try {
            invokeCall(inParams, ToiInterfaceName, "UnsubscribeParameters", 20);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Release resources that are involved by this object.
     */
    public void releaseInstance()
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();

        try {
            // Any ToiException is printed and swallowed, so the method returns normally whether or
            // not the remote release succeeded.
            invokeCall(inParams, ToiInterfaceName, "ReleaseInstance", 21);
        } catch(ToiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve presentation information of the current presentation.
     * Return presentation info.
     */
    public ToiPresentationInfo getPresentationInfo()
    throws ToiSessionViolationException, ToiUnavailableException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        BinIpcParameterStack ret = null;

        try {
            ret = invokeCall(inParams, ToiInterfaceName, "GetPresentationInfo", 22);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 609) {
                throw ToiException.ConvertToToiSessionViolationException(e.getMessage());
            }
            if (e.getExceptionCode() == 610) {
                throw ToiException.ConvertToToiUnavailableException(e.getMessage());
            }
        }
        JSONObject json = new JSONObject();
        if (ret != null) {
            try {
                ToiPresentationInfo out = new ToiPresentationInfo();
                boolean bitDepthStatusValid;
                // Three optional statuses come first, each a flag plus an int only when the flag
                // is true. Then come isAudioLocked and isVideoLocked as plain booleans, audio
                // first.
                bitDepthStatusValid = ret.pop_boolean();
                if (bitDepthStatusValid) {
                    ToiVideoPathStatus bitDepthStatus = null;
                    try {
                        bitDepthStatus = ToiVideoPathStatus.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.bitDepthStatus = Optional.ofNullable(bitDepthStatus);
                }
                boolean colorimetryStatusValid;
                colorimetryStatusValid = ret.pop_boolean();
                if (colorimetryStatusValid) {
                    ToiVideoPathStatus colorimetryStatus = null;
                    try {
                        colorimetryStatus = ToiVideoPathStatus.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.colorimetryStatus = Optional.ofNullable(colorimetryStatus);
                }
                boolean luminosityStatusValid;
                luminosityStatusValid = ret.pop_boolean();
                if (luminosityStatusValid) {
                    ToiVideoPathStatus luminosityStatus = null;
                    try {
                        luminosityStatus = ToiVideoPathStatus.toEnum(ret.pop_int());
                    } catch(Exception e1) {
                        e1.printStackTrace();
                    }
                    out.luminosityStatus = Optional.ofNullable(luminosityStatus);
                }
                // The two lock flags are both booleans, so their order is all that keeps them
                // apart.
                out.isAudioLocked = ret.pop_boolean();
                out.isVideoLocked = ret.pop_boolean();
                return (out);
            } catch(Exception e0) {
                e0.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * One observer per player instance. It is null until the first addEventListener and is reset
     * to null when removeEventListener drops the last listener. The public subscribe and
     * unsubscribe methods read its address, so they call addEventListener first.
     */
    protected ToiMediaPlayerObserver observer = null;

    /**
     * Adds an event listener.
     *
     * @param listener Event listener.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     */
    public void addEventListener( IToiMediaPlayerListener listener )
    throws ToiInvalidArgumentException
    {
        // Setup runs once per observer lifetime: create it, start its listener, then register its
        // address with application id 1, in that order.
        if (observer == null) {
            observer = new ToiMediaPlayerObserver();
            observer.startListener();
            registerObserver(1, observer.getAddress());
        }

        // Runs on every call, so adding a listener to an existing observer makes no remote call.
        observer.addListener(listener);
    }

    /**
     * Registers observer.
     *
     * @param applicationId Application ID.
     * @param address Callback address.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     */
    protected void registerObserver(
            int applicationId,
            String address)
    throws ToiInvalidArgumentException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        // Sends the application id, then the address. 603 becomes ToiInvalidArgumentException, and
        // any other code is wrapped in UndeclaredThrowableException.
        inParams.push_int(applicationId);
        inParams.push_String(address);

        try {
            invokeCall(inParams, ToiInterfaceName, "RegisterObserver", 23);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * Removes an event listener.
     *
     * @param listener Event listener.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     */
    public void removeEventListener(
            IToiMediaPlayerListener listener )
    throws ToiInvalidArgumentException
    {
        // Throws ToiInvalidArgumentException when no observer exists or when listener is null; any
        // other listener is passed on to removeListener.
        if (observer == null || listener == null) {
            throw new ToiInvalidArgumentException("listener is not added.");
        }

        // When the count returned by removeListener is 0, the remote registration is released
        // first, then the local listener is stopped. The field is cleared so the next
        // addEventListener builds and registers a new observer.
        int listeners = observer.removeListener(listener);
        if ( listeners == 0 ) {
            releaseObserver(observer.getAddress());
            observer.stopListener();
            observer = null;
        }
    }

    /**
     * Removes registered observer.
     *
     * @param address Callback address.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     */
    protected void releaseObserver(
            String address)
    throws ToiInvalidArgumentException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        inParams.push_String(address);

        try {
            // Only 603 is rethrown. Any other ToiException is dropped, so removeEventListener
            // still stops and clears the observer.
            invokeCall(inParams, ToiInterfaceName, "ReleaseObserver", 24);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Selects the callbacks for receiving the messages.
     *
     * @param address Observer address.
     * @param callbackIds Callback IDs that shall be received.
     *
     * @throws ToiInvalidArgumentException Invalid function invocation detected. Function parameter is invalid.
     */
    protected void selectObserverCallbacks(
            String address,
            List<Integer> callbackIds )
    throws ToiInvalidArgumentException
    {

        BinIpcParameterStack inParams = new BinIpcParameterStack();
        // Request: the address, each id in order, then the count. Example: ids [1700, 1702] push
        // the address, 1700, 1702 and 2. 603 becomes ToiInvalidArgumentException, and any other
        // code is wrapped unchecked.
        inParams.push_String(address);
        for(int count_callbackIds=0;count_callbackIds<callbackIds.size();count_callbackIds++) {
            inParams.push_int(callbackIds.get(count_callbackIds));
        }
        inParams.push_int(callbackIds.size());

        try {
            invokeCall(inParams, ToiInterfaceName, "SelectObserverCallbacks", 25);
        } catch(ToiException e) {
            if (e.getExceptionCode() == 603) {
                throw ToiException.ConvertToToiInvalidArgumentException(e.getMessage());
            }
            else throw new UndeclaredThrowableException(e);
        }
    }

}
