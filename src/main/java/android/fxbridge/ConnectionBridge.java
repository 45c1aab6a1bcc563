/*
 * Static wrappers that drive Bluetooth profile connections and the Wi-Fi hotspot through platform
 * calls. The connect and disconnect methods take a profile constant together with a proxy object,
 * and cast the proxy to that profile's class, so the caller must pass a proxy whose type matches
 * the constant. Hotspot start goes through ConnectivityManager tethering, while hotspot state and
 * configuration are read and written through WifiManager.
 */
package android.fxbridge;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Calls into hidden Bluetooth profile and Wi-Fi hotspot APIs.
 */
public class ConnectionBridge {

    /**
     * A single callback with no overridden methods, passed to the tethering call so it has a
     * non-null callback; tethering results are not observed.
     */
    public static final ConnectivityManager.OnStartTetheringCallback tetheringCallback = new ConnectivityManager.OnStartTetheringCallback() {};

    public static void connectProfile(int profile, BluetoothProfile bt, BluetoothDevice device) {
        // A null proxy makes the call return without doing anything.
        if (bt == null) {
            return;
        }
        // Profile constants other than these four fall through with no action, and a proxy of the
        // wrong class for the constant throws ClassCastException.
        switch (profile) {
            case BluetoothProfile.HEADSET:
                ((BluetoothHeadset) bt).connect(device);
                break;
            case BluetoothProfile.A2DP:
                ((BluetoothA2dp) bt).connect(device);
                break;
            case BluetoothProfile.A2DP_SINK:
                ((BluetoothA2dpSink) bt).connect(device);
                break;
            case BluetoothProfile.HEADSET_CLIENT:
                ((BluetoothHeadsetClient) bt).connect(device);
                break;
        }
    }

    public static void disconnectProfile(int profile, BluetoothProfile bt, BluetoothDevice device) {
        // Same null rule and the same four profiles as connectProfile.
        if (bt == null) {
            return;
        }
        switch (profile) {
            case BluetoothProfile.HEADSET:
                ((BluetoothHeadset) bt).disconnect(device);
                break;
            case BluetoothProfile.A2DP:
                ((BluetoothA2dp) bt).disconnect(device);
                break;
            case BluetoothProfile.A2DP_SINK:
                ((BluetoothA2dpSink) bt).disconnect(device);
                break;
            case BluetoothProfile.HEADSET_CLIENT:
                ((BluetoothHeadsetClient) bt).disconnect(device);
                break;
        }
    }

    public static boolean isDeviceConnected(BluetoothDevice device) {
        // A null device throws NullPointerException here.
        return device.isConnected();
    }

    public static void startHotspot(WifiManager wm, ConnectivityManager cm, int type, boolean showProvisioningUi) {
        int state = wm.getWifiApState();
        // Skips tethering when the AP is enabled or enabling, so repeated calls don't restart it;
        // disabled, disabling or failed states all lead to a start.
        if (state == WifiManager.WIFI_AP_STATE_ENABLED || state == WifiManager.WIFI_AP_STATE_ENABLING) {
            // already on or starting
        } else {
            cm.startTethering(type, showProvisioningUi, tetheringCallback, null);
        }
    }

    public static int getHotspotState(WifiManager wm) {
        return wm.getWifiApState();
    }

    /**
     * Returns SSID, passphrase, channel and band as strings, in that order, captured before the
     * config is changed; the method also writes back to the system, so calling it is not
     * read-only.
     */
    public static String[] readHotspotConfig(WifiManager wm) {
        WifiConfiguration config = wm.getWifiApConfiguration();
        String[] strs = new String[] {
            config.SSID, config.preSharedKey, Integer.toString(config.apChannel), Integer.toString(config.apBand)
        };
        // returns the previous settings, then pins a fixed channel for the band
        if (config.apBand == WifiConfiguration.AP_BAND_5GHZ) {
            // For example, a 5GHz config on channel 149 is returned as "149" but saved with
            // channel 36.
            config.apChannel = 36;
        } else if (config.apBand == WifiConfiguration.AP_BAND_2GHZ) {
            config.apChannel = 1;
        } else {
            // any other band falls back to 5GHz
            config.apBand = WifiConfiguration.AP_BAND_5GHZ;
            config.apChannel = 36;
        }
        // Persists the adjusted band and channel as the system's AP configuration.
        wm.setWifiApConfiguration(config);
        return strs;
    }
}
