/*
 * Wraps a native Bluetooth endpoint. The car's Bluetooth address and supported pairing methods are
 * kept from construction and sent to native code once create succeeds. Pairing readiness, auth
 * data and unavailability go down through native methods. Pairing requests and authentication
 * results from native code are forwarded to a BluetoothEventListener.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

public class BluetoothEndpoint implements CarServiceProvider, BluetoothCallbacks {
    private final String mCarBluetoothAddress;
    private final BluetoothEventListener mListener;
    @UsedByNative
    private long mNativeBluetoothEndpoint;
    /**
     * Stored as the caller's array reference. Changes the caller makes to it before create are
     * what nativeSetDeviceInfo receives.
     */
    private final int[] mSupportedBluetoothPairingMethods;

    public interface BluetoothEventListener {
        void onAuthenticationResult(int authenticationResult);

        void onPairingRequest(String phoneBluetoothAddress, int pairingMethod);
    }

    private native int nativeInit(int nativeQueueHandle, long nativeLogHandle);

    private native void nativeOnReadyForPairing(boolean isInPairingMode);

    private native void nativeRequestDelayedPairing();

    private native void nativeSendAuthData(String authData, int numberOfDigits);

    private native void nativeSendBluetoothUnavailable();

    private native void nativeSetDeviceInfo(String carBluetoothAddress, int[] supportedBluetoothPairingMethods);

    private native void nativeShutdown();

    public BluetoothEndpoint(BluetoothEventListener listener, String carBluetoothAddress, int[] supportedBluetoothPairingMethods) {
        this.mListener = listener;
        this.mCarBluetoothAddress = carBluetoothAddress;
        this.mSupportedBluetoothPairingMethods = supportedBluetoothPairingMethods;
    }

    /**
     * Forwards the native pairing request unchanged to the listener.
     */
    public void onPairingRequest(String phoneBluetoothAddress, int pairingMethod) {
        this.mListener.onPairingRequest(phoneBluetoothAddress, pairingMethod);
    }

    public void onAuthenticationResult(int authenticationResult) {
        this.mListener.onAuthenticationResult(authenticationResult);
    }

    public void onReadyForPairing(boolean isInPairingMode) {
        nativeOnReadyForPairing(isInPairingMode);
    }

    public void requestDelayedPairing() {
        nativeRequestDelayedPairing();
    }

    /**
     * numberOfDigits is passed through alongside authData unchanged.
     */
    public void sendAuthData(String authData, int numberOfDigits) {
        nativeSendAuthData(authData, numberOfDigits);
    }

    public void sendBluetoothUnavailable() {
        nativeSendBluetoothUnavailable();
    }

    public long getNativeInstance() {
        return this.mNativeBluetoothEndpoint;
    }

    /**
     * A non-zero nativeInit result returns false without sending device info. Device info goes
     * down only after a successful init.
     */
    public boolean create(int nativeQueueHandle, long nativeLogHandle) {
        if (nativeInit(nativeQueueHandle, nativeLogHandle) != 0) {
            return false;
        }
        nativeSetDeviceInfo(this.mCarBluetoothAddress, this.mSupportedBluetoothPairingMethods);
        return true;
    }

    /**
     * Only native shutdown happens here; the listener is not notified.
     */
    public void destroy() {
        nativeShutdown();
    }
}
