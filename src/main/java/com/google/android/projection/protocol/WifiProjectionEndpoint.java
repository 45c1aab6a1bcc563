/*
 * Connects a native Wi-Fi projection endpoint to Java: create initializes it with the car BSSID,
 * destroy shuts it down, and credential requests are answered by the given CarWifi.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

import java.util.Objects;

public class WifiProjectionEndpoint implements CarServiceProvider, WifiProjectionCallbacks {
    private String mCarWifiBssid;
    /**
     * Never assigned in Java; getNativeInstance returns this natively managed value.
     */
    @UsedByNative
    private long mNativeWifiProjectionEndpoint;
    private CarWifi mCarWifi;

    public WifiProjectionEndpoint(String carWifiBssid, CarWifi carWifi) {
        this.mCarWifiBssid = carWifiBssid;
        this.mCarWifi = carWifi;
        // A null BSSID throws NullPointerException here, before any native call.
        Objects.requireNonNull(mCarWifiBssid, "Null car wifi BSSID");
    }

    private native int nativeInit(int provider, long nativeSelfPtr, String carWifiBssid);

    private native void nativeShutdown();

    @Override
    public boolean create(int provider, long nativeSelfPtr) {
        // A zero status from native init means success.
        return nativeInit(provider, nativeSelfPtr, mCarWifiBssid) == 0;
    }

    @Override
    public void destroy() {
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeWifiProjectionEndpoint;
    }

    @Override
    public CarWifi.CarWifiCredentials onWifiCredentialsRequest() {
        return mCarWifi.getCarWifiCredentials();
    }
}
