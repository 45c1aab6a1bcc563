/*
 * Opens a USB accessory transport when handed a UsbAccessory, and reports the end of that
 * transport when the system broadcasts that the accessory was detached. tryOpen builds the
 * transport, stores the caller's callback under the accessory and calls onConnected at once. The
 * detach receiver later removes that entry and calls onDisconnected. The receiver is registered in
 * the constructor and unregistered by shutdown, so detaches are only reported between those two
 * points.
 */
package com.google.android.projection.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.google.android.projection.logging.Log;
import com.google.android.projection.transport.usb.UsbAccessoryTransport;

import java.io.IOException;
import java.util.Map;

/** An instance of {@link TransportFactory.TransportFactoryDelegate} that will process
 * USB Accessory input. */
final class UsbAccessoryDelegate implements TransportFactory.TransportFactoryDelegate {
    private static final String TAG = "AHU.USB_ACC_CONNECTION";
    private final Context mAppContext;
    /**
     * Keyed by accessory so a detach broadcast can find its callback; opening an equal accessory
     * again replaces the earlier callback.
     */
    private final Map<UsbAccessory, TransportFactory.Callback> mCallbacks = new ArrayMap<>();
    private final BroadcastReceiver mAccessoryDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction())) {
                return;
            }

            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            if (accessory == null) {
                return;
            }

            // Removing the entry means each stored callback hears of a detach once; a broadcast
            // for an accessory never opened here finds nothing and is ignored.
            TransportFactory.Callback connection = mCallbacks.remove(accessory);
            if (connection != null) {
                Log.i(TAG, "Disconnected, finishing");
                connection.onDisconnected();
            }
        }
    };
    private boolean mIsReceiverRegistered;

    public UsbAccessoryDelegate(Context appContext) {
        // The application context is used both here and in shutdown, so registering and
        // unregistering go through the same context.
        mAppContext = appContext.getApplicationContext();
        mAppContext.registerReceiver(mAccessoryDetachedReceiver,
                new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    public void shutdown() {
        // The flag makes repeated shutdown calls harmless, since unregistering a receiver that is
        // not registered throws.
        if (mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mAccessoryDetachedReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public TransportFactory.FactoryHandle tryOpen(Parcelable device, TransportFactory.Callback connection)
            throws IOException {
        // Any other handle, including null, yields null so the factory moves on to its next
        // delegate.
        if (!(device instanceof UsbAccessory)) {
            return null;
        }
        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }

        UsbAccessory accessory = (UsbAccessory) device;
        UsbAccessoryTransport transport = new UsbAccessoryTransport(usbManager, accessory);
        Log.d(TAG, "Started USB accessory connection");

        mCallbacks.put(accessory, connection);
        connection.onConnected(transport);
        // No background work is started, so there is nothing to interrupt; the detach receiver is
        // what delivers onDisconnected.
        return TransportFactory.DO_NOTHING_HANDLE;
    }
}
