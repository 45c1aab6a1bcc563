/*
 * Callbacks native code makes for Bluetooth pairing requests and authentication results.
 */
package com.google.android.projection.protocol;

interface BluetoothCallbacks extends NativeCallback {
    void onAuthenticationResult(int status);

    void onPairingRequest(String carBluetoothAddress, int desiredPairingMethod);
}
