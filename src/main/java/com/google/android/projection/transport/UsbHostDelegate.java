/*
 * Opens a USB host transport when handed a UsbDevice, and reports its end when the system
 * broadcasts that the device was detached. tryOpen creates the transport, stores the callback
 * under the device and calls onConnected. The detach receiver then takes the entry out of the map
 * and calls onDisconnected. Receiver registration lasts from the constructor until shutdown.
 */
package com.google.android.projection.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.google.android.projection.logging.Log;
import com.google.android.projection.transport.usb.UsbHostTransport;

import java.io.IOException;
import java.util.Map;

/** An instance of {@link TransportFactory.TransportFactoryDelegate} that will process USB Host
 * input. */
public final class UsbHostDelegate implements TransportFactory.TransportFactoryDelegate {
    private static final String TAG = "AHU.USB_HOST_CONNECTION";
    private final Context mAppContext;
    /**
     * Maps each opened device to its callback; an equal device opened twice keeps only the latest
     * callback.
     */
    private final Map<UsbDevice, TransportFactory.Callback> mCallbacks = new ArrayMap<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                return;
            }

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }

            // remove both fetches and clears the entry, so a repeated detach broadcast for the
            // same device calls nothing.
            TransportFactory.Callback connection = mCallbacks.remove(device);
            if (connection != null) {
                Log.i(TAG, "Disconnected, finishing");
                connection.onDisconnected();
            }
        }
    };
    private boolean mIsReceiverRegistered;

    public UsbHostDelegate(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mAppContext.registerReceiver(mReceiver,
                new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    public void shutdown() {
        // Guards against unregistering twice, which would throw, so shutdown may be called more
        // than once.
        if (mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public TransportFactory.FactoryHandle tryOpen(Parcelable device, TransportFactory.Callback connection)
            throws IOException {
        // A null or non-device handle returns null, leaving it to other delegates.
        if (!(device instanceof UsbDevice)) {
            return null;
        }
        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }

        UsbDevice usbDevice = (UsbDevice) device;
        UsbHostTransport transport = new UsbHostTransport(usbManager, usbDevice);
        Log.d(TAG, "Started USB host connection");

        mCallbacks.put(usbDevice, connection);
        // The entry is stored before onConnected runs, so a detach that arrives during the
        // callback still finds it.
        connection.onConnected(transport);
        // This shared handle does nothing on interrupt; disconnection is reported only through the
        // detach broadcast.
        return TransportFactory.DO_NOTHING_HANDLE;
    }
}
