/*
 * Declares the single callback that supplies car Wi-Fi credentials on request.
 */
package com.google.android.projection.protocol;

interface WifiProjectionCallbacks extends NativeCallback {
    CarWifi.CarWifiCredentials onWifiCredentialsRequest();
}
