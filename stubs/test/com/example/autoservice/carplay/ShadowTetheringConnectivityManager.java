// Stand-in for Wi-Fi tethering on the head unit (a privileged system API): starting Wi-Fi tethering turns the
// soft AP of ShadowSoftApWifiManager on and reports it started; other tethering types fail.
package com.example.autoservice.carplay;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class ShadowTetheringConnectivityManager extends ShadowConnectivityManager {
    @Implementation
    protected void startTethering(int type, boolean showProvisioningUi, ConnectivityManager.OnStartTetheringCallback callback, Handler handler) {
        if (type != ConnectivityManager.TETHERING_WIFI) {
            callback.onTetheringFailed();
            return;
        }
        ShadowSoftApWifiManager.apState = WifiManager.WIFI_AP_STATE_ENABLED;
        callback.onTetheringStarted();
    }
}
