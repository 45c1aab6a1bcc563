/*
 * Handles system broadcasts and forwards them to the running projection service through
 * ProjectionService.instance. Media keys, Wi-Fi connection changes, Bluetooth links and USB attach
 * or detach events each go to their own branch. Boot completion starts the service that was chosen
 * and saved earlier. Each branch returns after handling its action. Actions that match no branch
 * are only logged. AirScreenService registers an instance of this receiver for its media, Wi-Fi,
 * connectivity and USB actions.
 */
package com.example.autoservice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.KeyEvent;

import com.autochips.carplayapp.R;
import com.example.autoservice.airscreen.AirScreenService;
import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.carplay.CarplayService;

import app.device.DeviceReporter;
import app.device.UpdateHelper;

import java.util.concurrent.TimeUnit;

public class myBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive action:"+action);
        if(Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            ProjectionService projectionService = ProjectionService.instance;
            // A media key without a key event or without a running projection service is ignored.
            if (event == null || projectionService == null)
                return;
            int keyCode = event.getKeyCode();
            int keyAction = event.getAction();
            // The result is ignored; AirScreenService returns false for every key.
            projectionService.onKeyEvent(event);
            Log.i(TAG, "onReceive keyCode:"+ keyCode);
            return;
        }

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Falls back to 0 when the extra is missing. The state is only logged.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.d(TAG, "wifiState:"+wifiState);
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startSavedService(context);
            return;
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netInfo != null) {
                boolean isConnected = netInfo.getState() == NetworkInfo.State.CONNECTED;
                Log.i(TAG, "wifi isConnected:"+netInfo.getState().name());
                ProjectionService service = ProjectionService.instance;
                // A report is scheduled, 1500 ms later, only when Wi-Fi reaches CONNECTED while a
                // projection service is running.
                if (isConnected && service != null) {
                    DeviceReporter reporter = new DeviceReporter(context);
                    UpdateHelper.scheduler.schedule(reporter, 1500, TimeUnit.MILLISECONDS);
                }
            }
            return;
        }

        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = device.getBondState();
            Log.d(TAG, "onReceive connect BluetoothDevice:" + device + ", bond=" + bondState);
            ProjectionService projectionService = ProjectionService.instance;
            if (projectionService != null)
                projectionService.onBluetoothDeviceConnected(context, device);
            return;
        }
        if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = device.getBondState();
            ProjectionService projectionService = ProjectionService.instance;
            if (projectionService != null)
                projectionService.onBluetoothDeviceConnected(context, device);
            Log.d(TAG, "onReceive disconnect BluetoothDevice:" + device + ", bond=" + bondState);
            return;
        }
        // CONNECTIVITY_ACTION, which AirScreenService also registers, matches no branch and is
        // only logged at the top.
        if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                || "com.android.usb.USB_PERMISSION".equals(action)) {
            // Any of the three USB actions reconfigures the soft AP through CarplayService.
            CarplayService.configureSoftAp(context);
        }
    }

    private static final String TAG = "Receiver";

    // start the projection service that matches the saved mode
    public static void startSavedService(Context context) {
        // Any saved id other than the Android Auto and AirScreen buttons starts CarplayService.
        int mode = MainActivity.getSavedServiceId(context);
        Intent serviceIntent;
        if (mode == R.id.ButtonAndroidauto)
            serviceIntent = new Intent(context, AndroidAutoService.class);
        else if (mode == R.id.ButtonAirplay)
            serviceIntent = new Intent(context, AirScreenService.class);
        else
            serviceIntent = new Intent(context, CarplayService.class);
        // Because this is a foreground start, the started service must call startForeground
        // promptly, as AirScreenService does in onCreate.
        context.startForegroundService(serviceIntent);
    }
}
