// Stand-in for the head unit's Wi-Fi hotspot (soft AP) state, which Robolectric's WifiManager shadow does not keep:
// the AP is off until tethering is started (ShadowTetheringConnectivityManager), then enabled.
package com.example.autoservice.carplay;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowSoftApWifiManager extends ShadowWifiManager {
    public static int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Resetter
    public static void resetApState() {
        apState = WifiManager.WIFI_AP_STATE_DISABLED;
    }
}
