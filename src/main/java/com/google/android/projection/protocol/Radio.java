package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface defining the radio services that may or may not be available on the head unit.
 *
 * This class is implemented by the head unit.
 * It provides a method for the phone to query the settings of the radio and methods to be used
 * returning the output of those queries back to the phone. It exposes non-blocking methods to
 * interact with and query the radio. Each method returns success or failure immediately,
 * results will be posted back in a later call.
 *
 * The service receives the handle to the service endpoint which is used to send information back
 * to the phone. It is set via the setRadioEndpoint method.
 */
public abstract class Radio {
    /**
     * Results of the abstract requests below arrive here later, once setRadioEndpoint has supplied
     * an instance; each send returns a status.
     */
    public static interface RadioEndpoint {
        /**
         * Sends the result of the getProgramList request.
         *
         * @param programs List of station info elements
         * @return {@code AaErrors::OK} on success
         */
        int sendProgramListResponse(int status, int radioId, boolean complete,
                List<Radio.RadioStationInfo> programs);

        /**
         * Sends the list of traffic events.
         *
         * @param incidents List of TrafficIncident elements
         * @return {@code AaErrors::OK} on success
         */
        int sendTrafficUpdateResponse(int status, int radioId, List<TrafficIncident> incidents);

        /**
         * Sends response to a request to cancel pending operations.
         *
         * @return {@code AaErrors::OK} on success
         */
        int sendCancelResponse(int status, int radioId);

        /**
         * Sends to the phone the confirmation that the channel spacing has been set.
         *
         * @param spacing The channel spacing that has been set.
         *
         * @return {@code AaErrors::OK} on success
         */
        int sendChannelSpacingResponse(int status, int radioId, int spacing);

        /**
         * Sends the station info of a radio.
         *
         * @param info Station info
         * @return {@code AaErrors::OK} on success
         */
        int sendRadioStationInfoNotification(int radioId, RadioStationInfo info);

        /**
         * Sends the current radio source.
         *
         * @param enabled True or false
         * @return {@code AaErrors::OK} on success
         */
        int sendRadioSourceResponse(int status, boolean enabled);

        /**
         * Sends the current radio station stored in presets.
         *
         * @param presetLists List of available station presets.
         * @return {@code AaErrors::OK} on success
         */
        int sendStationPresetsResponse(List<StationPresetList> presetLists);

        /**
         * Sends to the phone the current active radio state.
         *
         * @param selectedRadioId The currently active radio.
         * @param currentStation The current station of the active radio.
         * @return {@code AaErrors::OK} on success
         */
        int sendActiveRadioResponse(int status, int selectedRadioId, RadioStationInfo currentStation);

        /** Sends to the phone the confirmation that radio has been muted. */
        int sendMuteResponse(int status, int radioId, boolean mute);

        /** Sends to the phone the result of the scan station request. */
        int sendScanResponse(int status, int radioId, boolean seekComplete);

        /** Sends to the phone the result of the station seeking request. */
        int sendSeekResponse(int status, int radioId);

        /**
         * Sends to the phone the result of the step to the channel request.
         */
        int sendStepResponse(int status, int radioId);

        /**
         * Sends to the phone the confirmation that tuning to the radio staton was successful.
         */
        int sendTuneResponse(int status, int radioId);
    }

    /**
     * Each HD type is its plain band plus two: AM 0 to AM_HD 2, FM 1 to FM_HD 3.
     */
    public static final int AM_RADIO_TYPE = 0,
                            FM_RADIO_TYPE = 1,
                            AM_HD_RADIO_TYPE = 2,
                            FM_HD_RADIO_TYPE = 3;
    /**
     * Inclusive bounds for an HD subchannel; with these values 1 through 4 are in range.
     */
    public static final int MIN_HD_SUBCHANNEL = 1;
    public static final int MAX_HD_SUBCHANNEL = 4;

    /**
     * Enables access to the radio source and updates subscribers.
     * @return {@code AaErrors::OK} on success
     */
    public abstract int enableRadioSource();

    /**
     * Sets the radio service endpoint.
     */
    public abstract void setRadioEndpoint(RadioEndpoint endpoint);

    /**
     * Gets the supported radio info.
     */
    public abstract List<Radio.RadioProperties> getRadioProperties();

    /**
     * Gets the radio info that is currently active.
     */
    public abstract RadioState getCurrentRadioState();

    /**
     * Stops any outstanding request.
     *
     * @return {@code AaErrors::OK} on success
     */
    public abstract int cancel(int radioId);

    /**
     * Requests the program list of the radio.
     *
     * @return {@code AaErrors::OK} on success
     */
    public abstract int getProgramList(int radioId);

    /**
     * Gets the current revision of traffic data.
     *
     * @return {@code AaErrors::OK} on success
     */
    public abstract int getTrafficUpdate(int radioId);

    /**
     * Scans for stations.
     */
    public abstract int scan(int radioId, boolean up, boolean hd, boolean tunerMainDua);

    /**
     * Steps to the next channel.
     */
    public abstract int step(int radioId, boolean up, boolean hd);

    /**
     * Tunes the radio tuner to the specified frequency
     */
    public abstract int tune(int radioId, int frequency, int subchannel);

    /**
     * Switches to the next available station.
     */
    public abstract int seek(int radioId, boolean up, boolean hd);

    /**
     * Instructs the car to mute the speaker audio.
     */
    public abstract int mute(int radioId, boolean mute);

    /**
     * Instructs the car to select the active radio.
     */
    public abstract int selectRadio(int radioId);

    /**
     * Configures the channel spacing.
     */
    public abstract int configureChannelSpacing(int spacing, int region);

    /**
     * Plain holder; the constructor stores each list as passed, without copying, so later edits by
     * the caller show through.
     */
    public static class RadioProperties {
        @UsedByNative public int radioId;
        @UsedByNative public int type;

        @UsedByNative public List<Range> channelRange;
        @UsedByNative public List<Integer> channelSpacings;
        @UsedByNative public int channelSpacing;
        @UsedByNative public boolean backgroundTuner;

        @UsedByNative public int region;
        @UsedByNative public int rds;
        /**
         * Set from the constructor's af parameter.
         */
        @UsedByNative public boolean afSwitch;
        @UsedByNative public boolean ta;
        @UsedByNative public int trafficService;
        @UsedByNative public boolean audioLoopback;

        @UsedByNative public boolean muteCapability;
        @UsedByNative public int stationPresetsAccess;

        public RadioProperties(int radioId, int type,
                List<Range> channelRange, List<Integer> channelSpacings, int channelSpacing,
                boolean backgroundTuner, int region, int rds, boolean af, boolean ta,
                int trafficService, boolean audioLoopback, boolean muteCapability,
                int stationPresetsAccess) {
            this.radioId = radioId;
            this.type = type;
            this.channelRange = channelRange;
            this.channelSpacings = channelSpacings;
            this.channelSpacing = channelSpacing;
            this.backgroundTuner = backgroundTuner;
            this.region = region;
            this.rds = rds;
            this.afSwitch = af;
            this.ta = ta;
            this.trafficService = trafficService;
            this.audioLoopback = audioLoopback;
            this.muteCapability = muteCapability;
            this.stationPresetsAccess = stationPresetsAccess;
        }

        /**
         * Returns the held list itself; changes to it change this object.
         */
        public List<Range> getChannelRange() {
            return channelRange;
        }
    }

    /**
     * Native struct used to return radio station information.
     */
    public static class RadioStationInfo {
        @UsedByNative public int radioType;
        @UsedByNative public int channel;
        @UsedByNative public int subChannel;
        @UsedByNative public MetaData metaData;

        /**
         * This constructor leaves metaData null.
         */
        public RadioStationInfo(int radioType, int channel, int subChannel) {
            this.radioType = radioType;
            this.channel = channel;
            this.subChannel = subChannel;
        }

        public RadioStationInfo(int radioType, int channel, int subChannel, MetaData metaData) {
            // Chains to the three-argument constructor, then sets metaData; passing null gives the
            // same state as that constructor.
            this(radioType, channel, subChannel);
            this.metaData = metaData;
        }

        public static class HdData {

        }

        public static class RdsData {
            @UsedByNative public List<Integer> alternativeFrequencies;
            @UsedByNative public int programId;
            @UsedByNative public int musicSpeechSwitch;
            @UsedByNative public String programServiceName;
            @UsedByNative public int programType;
            @UsedByNative public String programTypeName;
            @UsedByNative public String radioText;
            @UsedByNative public boolean trafficProgramFlag;
            @UsedByNative public boolean trafficAnnouncementFlag;

            /**
             * Private: instances come only from Builder.build().
             */
            private RdsData(List<Integer> alternativeFrequencies,
                    int programId, int musicSpeechSwitch, String programServiceName, int programType,
                    String programTypeName, String radioText, boolean trafficProgramFlag,
                    boolean trafficAnnouncementFlag) {
                this.alternativeFrequencies = alternativeFrequencies;
                this.programId = programId;
                this.musicSpeechSwitch = musicSpeechSwitch;
                this.programServiceName = programServiceName;
                this.programType = programType;
                this.programTypeName = programTypeName;
                this.radioText = radioText;
                this.trafficProgramFlag = trafficProgramFlag;
                this.trafficAnnouncementFlag = trafficAnnouncementFlag;
            }

            public static class Builder {
                /**
                 * Defaults are -1 for unset numbers, empty strings, an empty list and false flags,
                 * so build() yields no nulls unless a string setter was given null.
                 */
                private List<Integer> mAlternativeFrequencies = new ArrayList<Integer>();
                private int mProgramId = -1;
                private int mMusicSpeechSwitch = -1;
                private String mProgramServiceName = "";
                private int mProgramType = -1;
                private String mProgramTypeName = "";
                private String mRadioText = "";

                private boolean mTrafficProgramFlag;
                private boolean mTrafficAnnouncmentFlag;


                public RdsData build() {
                    // Each result gets its own copy of the frequency list, so later setter calls
                    // leave earlier results as they were.
                    return new RdsData(new ArrayList<Integer>(mAlternativeFrequencies), mProgramId, mMusicSpeechSwitch, mProgramServiceName,
                            mProgramType, mProgramTypeName, mRadioText, mTrafficProgramFlag,
                            mTrafficAnnouncmentFlag);
                }

                /**
                 * Set alternative frequencies for station.
                 */
                public Builder setAlternativeFrequencies(List<Integer> alternativeFrequencies) {
                    // Copies the elements into the builder's list; a null argument throws
                    // NullPointerException from addAll.
                    mAlternativeFrequencies.clear();
                    mAlternativeFrequencies.addAll(alternativeFrequencies);
                    return this;
                }

                /**
                 * Set music/speech switch value.
                 */
                public Builder setMusicSpeechSwitch(int switchValue) {
                    mMusicSpeechSwitch = switchValue;
                    return this;
                }

                /**
                 * Set program id of that station.
                 */
                public Builder setProgramId(int programId) {
                    mProgramId = programId;
                    return this;
                }

                /**
                 * Set program service name.
                 */
                public Builder setProgramServiceName(String programServiceName) {
                    // Null is stored as is, replacing the empty default.
                    mProgramServiceName = programServiceName;
                    return this;
                }

                /**
                 * Set program type value.
                 */
                public Builder setProgramType(int programType) {
                    mProgramType = programType;
                    return this;
                }

                /**
                 * Set program type name.
                 */
                public Builder setProgramTypeName(String programTypeName) {
                    mProgramTypeName = programTypeName;
                    return this;
                }

                /**
                 * Set the radio text.
                 */
                public Builder setRadioText(String radioText) {
                    mRadioText = radioText;
                    return this;
                }

                /**
                 * Set traffic program flag.
                 */
                public Builder setTrafficProgramFlag(boolean trafficProgram) {
                    mTrafficProgramFlag = trafficProgram;
                    return this;
                }

                /**
                 * Set traffic announcement flag.
                 */
                public Builder setTrafficAnnoucementFlag(boolean trafficAnnouncment) {
                    mTrafficAnnouncmentFlag = trafficAnnouncment;
                    return this;
                }
            }
        }

        /**
         * Native struct used to return station's meta-data.
         */
        public static class MetaData {
            @UsedByNative public int audioChannels;
            @UsedByNative public int signalQuality;
            @UsedByNative public RdsData rdsData;
            public HdData hdData;

            /**
             * Private: instances come only from Builder.build().
             */
            private MetaData(int audioChannels, int signalQuality, RdsData rdsData, HdData hdData) {
                this.audioChannels = audioChannels;
                this.signalQuality = signalQuality;
                this.rdsData = rdsData;
                this.hdData = hdData;

            }

            public static class Builder {
                /**
                 * Unset numbers stay -1; rdsData and hdData stay null unless set.
                 */
                private int mAudioChannels = -1;
                private int mSignalQuality = -1;
                private RdsData mRdsData;
                private HdData mHdData;

                /**
                 * Only values and references are copied out, so later setter calls on this builder
                 * do not alter a MetaData already built.
                 */
                public MetaData build() {
                    return new MetaData(mAudioChannels, mSignalQuality, mRdsData, mHdData);
                }

                /**
                 * Set audio channel mode.
                 */
                public Builder setAudioChannels(int audioChannels) {
                    mAudioChannels = audioChannels;
                    return this;
                }

                /**
                 * Set signal quality for station.
                 */
                public Builder setSignalQuality(int signalQuality) {
                    mSignalQuality = signalQuality;
                    return this;
                }

                /**
                 * Set rds data.
                 */
                public Builder setRdsData(RdsData rdsData) {
                    mRdsData = rdsData;
                    return this;
                }

                /**
                 * Set Hd data.
                 */
                public Builder setHdData(HdData hdData) {
                    mHdData = hdData;
                    return this;
                }
            }
        }
    }

    /**
     * Native struct describing a channel range.
     */
    public static class Range {
        /**
         * Endpoints are stored as given; nothing orders or checks them.
         */
        @UsedByNative public int min;
        @UsedByNative public int max;

        public Range(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Holds values as given; nothing here checks coordinate ranges.
     */
    public static class TrafficIncident {
        @UsedByNative public int eventCode;
        @UsedByNative public int expectedIncidentDuration;
        @UsedByNative public double latitude;
        @UsedByNative public double longitude;

        public TrafficIncident(int eventCode, int expectedIncidentDuration,
                double latitude, double longitude) {
            this.eventCode = eventCode;
            this.expectedIncidentDuration = expectedIncidentDuration;
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    /**
     * References are kept as passed; stationInfo and the lists hold whatever the caller supplied,
     * including null.
     */
    public static class RadioState {
        @UsedByNative public boolean radioSourceEnabled;
        @UsedByNative public boolean radioMuted;
        @UsedByNative public int activeRadioId;
        @UsedByNative public RadioStationInfo stationInfo;
        @UsedByNative public List<RadioStationInfo> programList;
        @UsedByNative public List<StationPresetList> stationPresetLists;

        public RadioState(boolean radioSourceEnabled, boolean radioMuted, int activeRadioId,
                RadioStationInfo stationInfo, List<RadioStationInfo> programList,
                List<StationPresetList> stationPresetLists) {
            this.radioSourceEnabled = radioSourceEnabled;
            this.radioMuted = radioMuted;
            this.activeRadioId = activeRadioId;
            this.stationInfo = stationInfo;
            this.programList = programList;
            this.stationPresetLists = stationPresetLists;
        }
    }

    /**
     * Lists are stored as passed, not copied.
     */
    public static class StationPresetList {
        @UsedByNative public String name;
        @UsedByNative public List<Integer> restrictedStationTypes;
        @UsedByNative public List<StationPreset> presets;

        public StationPresetList(String name, List<Integer> restrictedStationTypes,
                List<StationPreset> presets) {
            this.name = name;
            this.restrictedStationTypes = restrictedStationTypes;
            this.presets = presets;
        }
    }

    /**
     * Same channel fields as RadioStationInfo, without metadata.
     */
    public static class StationPreset {
        @UsedByNative public int type;
        @UsedByNative public int channel;
        @UsedByNative public int subChannel;

        public StationPreset(int type, int channel, int subChannel) {
            this.type = type;
            this.channel = channel;
            this.subChannel = subChannel;
        }
    }
}
