/*
 * Declares, as one interface extending NativeCallback, a method per control-channel event; each
 * takes plain values, strings, arrays or a GalReceiver.ConnectedDevice and returns nothing, so no
 * callback can send an answer back through its return value.
 */
package com.google.android.projection.protocol;

/**
 * Control channel events the native receiver reports to GalReceiver.
 */
interface ControllerCallbacks extends NativeCallback {
    void audioFocusRequestCallback(int request);

    void unrecoverableErrorCallback(int status);

    void batteryStatusNotificationCallback(int level, int seconds, boolean isCharging);

    void navigationFocusCallback(int state);

    void voiceSessionNotificationCallback(int state);

    void carConnectedDevicesRequestCallback();

    /**
     * This is the only callback that takes a GalReceiver type; every other one takes primitives,
     * strings or arrays.
     */
    void userSwitchRequestCallback(GalReceiver.ConnectedDevice device);

    void highLatencyCallback(int[] highLatency);

    void latencyBackToNormalCallback(int[] oldAndNewLatency);

    void bugreportRequestCallback(long id);

    void byeByeRequestCallback(int reason);

    void byeByeResponseCallback();

    /**
     * The address and icon arrive as raw byte arrays, while model, name and SSID arrive as
     * strings.
     */
    void serviceDiscoveryRequestCallback(byte[] bluetoothMacAddress, byte[] iconData,
            byte[] iconDescription, String model, String name, String SSID);
}
