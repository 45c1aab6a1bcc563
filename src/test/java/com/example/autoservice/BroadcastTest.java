package com.example.autoservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.example.autoservice.airscreen.AirScreenService;
import com.example.autoservice.carplay.CarplayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<AirScreenService> airplay;

    /** A running projection service noting what the receiver hands it. */
    static class RecordingService extends AirScreenService {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            calls.add("key " + event.getKeyCode());
            return true;
        }

        @Override
        public void onBluetoothDeviceConnected(Context context, BluetoothDevice device) {
            calls.add("connected " + device.getAddress());
        }
    }

    @After
    public void stopServices() {
        if (airplay != null)
            airplay.destroy();
        ProjectionService.instance = null;
        myApplication.initialized.set(false);
    }

    String waitFor(String text, File file) throws Exception {
        String content = "";
        for (int i = 0; i < 200 && !content.contains(text); i++) {
            Thread.sleep(20);
            content = file != null ? (file.exists() ? new String(Files.readAllBytes(file.toPath())) : "") : myApplication.logBuffer.toString();
        }
        return content;
    }

    @Test
    public void bootStartsTheSavedModesService() {
        app.getSharedPreferences("SP", 0).edit().putString("airplay_androidauto", "carplay").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals(CarplayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mediaKeysAndBluetoothReachTheRunningService() {
        // no service yet, and a media key without its event: both ignored
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(getMainLooper()).idle();
        RecordingService service = new RecordingService();
        ProjectionService.instance = service;
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        shadowOf(getMainLooper()).idle();

        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // ACL_CONNECTED reaches the receiver the CarPlay service registers; ACL_DISCONNECTED the manifest's: both
        // hand the device to the service, which adopts it only while it is connected
        new myBroadcastReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("key " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "connected 00:11:22:33:44:55", "connected 00:11:22:33:44:55"), service.calls);
    }

    @Test
    public void wifiConnectedReportsTheDeviceAndUsbChecksTheKey() throws Exception {
        Thread.sleep(1600); // the report scheduled at start-up has run (and been dropped: no consent then)
        myApplication.initLogService(app);
        airplay = Robolectric.buildService(AirScreenService.class).create();
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(getMainLooper()).idle();
        assertTrue(waitFor("USB key: not found", null).contains("USB key: not found"));
        String log = waitFor("device=", new File(app.getFilesDir(), "log_data/log_0.dat"));
        assertTrue(log, log.contains("service:AirScreenService"));
    }

    @Test
    public void upgradeNotificationInstallsTheNamedApk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File apk = new File(downloads, "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        activity.sendBroadcast(new Intent(MainActivity.upgradeNotificationAction).putExtra("filename", apk.getPath()));
        shadowOf(getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
