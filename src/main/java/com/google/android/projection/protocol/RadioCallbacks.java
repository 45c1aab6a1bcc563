package com.google.android.projection.protocol;

/**
 * Callbacks invoked from native code for the radio service.
 */
interface RadioCallbacks extends NativeCallback {
    /**
     * Invoked upon receiving a radio source request from the phone.
     *
     * @return {@code AaErrors::OK} on success
     */
    int onRadioSourceRequest();

    /**
     * Invoked upon receiving a program list request from the phone.
     *
     * @param radioId The radio whose program list is requested.
     * @return {@code AaErrors::OK} on success
     */
    int onGetProgramListRequest(int radioId);

    /**
     * Invoked upon receiving a traffic update request from the phone.
     *
     * @param radioId The radio whose traffic data is requested.
     * @return {@code AaErrors::OK} on success
     */
    int onGetTrafficUpdateRequest(int radioId);

    /**
     * Invoked upon receiving a cancel request from the phone.
     *
     * @return {@code AaErrors::OK} on success
     */
    int onCancelRadioOperationsRequest(int radioId);

    /**
     * Invoked upon receiving a channel spacing configuration request from the phone.
     *
     * @param channelSpacing The requested channel spacing.
     * @param region The region.
     * @return {@code AaErrors::OK} on success
     */
    int onConfigureChannelSpacingRequest(int channelSpacing, int region);

    /**
     * Gets the current radio information.
     *
     * @return Current radio info on success.
     */
    Radio.RadioState onGetCurrentRadioState();

    /**
     * Invoked by the service when the phone sends a request to mute or unmute radio.
     */
    int onMuteRadioRequest(int radio, boolean mute);

    /**
     * Invoked by the service when the phone sends a request to select active radio.
     */
    int onSelectActiveRadioRequest(int radio);

    /**
     * Invoked by the service when the phone sends a request to scan stations.
     */
    int onScanStationsRequest(int radio, boolean tuneUp, boolean hdRadio,
            boolean tunerMainDua);

    /**
     * Invoked by the service when phone sends a request to step to another channel.
     */
    int onStepChannelRequest(int radio, boolean up, boolean subChannedUp);

    /**
     * Invoked by the service when phone sends a request to switch to the specified station.
     */
    int onTuneToStationRequest(int radio, int frequency, int channel);

    /**
     * Invoked by the service when phone sends a request to switch to the previous or the next
     * station.
     */
    int onSeekStationRequest(int radio, boolean tuneUp, boolean hdOnly);
}
