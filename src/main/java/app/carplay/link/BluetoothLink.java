package app.carplay.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.example.autoservice.carplay.CarplayService;
import com.example.autoservice.myApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bluetooth RFCOMM link to the phone's CarPlay service (CarplayService.CarplayUUID), kept open
 * while the wireless session starts.
 */
public class BluetoothLink {
    /**
     * Static: one ConnectThread per process; stop() clears it.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * iAP2 link detect sequence, sent as the heartbeat.
     */
    public static final byte[] HEARTBEAT = {(byte) 0xff, 0x55, 0x02, 0x00, (byte) 0xee, 0x10};
    public final CarplayService service;
    public volatile ConnectThread connectThread;

    public BluetoothLink(CarplayService service) {
        this.service = service;
    }

    public void stop() {
        ConnectThread t = connectThread;
        connectThread = null;
        if (t != null) {
            t.cancel();
        }
        started.set(false);
    }

    /**
     * null sends HEARTBEAT.
     */
    public void sendHeartBeat(byte[] data) {
        ConnectThread t = connectThread;
        if (t == null || t.socket == null) return;
        try {
            t.socket.getOutputStream().write(data == null ? HEARTBEAT : data);
        } catch (IOException e) {
            myApplication.appendLog("Bluetooth heartbeat: " + e);
        }
    }

    public class ConnectThread extends Thread {
        public final BluetoothDevice device;
        public volatile BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device) {
            super("BluetoothLink.ConnectThread");
            this.device = device;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(CarplayService.CarplayUUID);
                socket.connect();
                myApplication.appendLog("Bluetooth link connected:" + device.getName());
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[1024];
                while (in.read(buf) >= 0) {
                    // the phone's answers are not needed here
                }
            } catch (IOException e) {
                myApplication.appendLog("Bluetooth link: " + e);
            }
        }

        public void cancel() {
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
