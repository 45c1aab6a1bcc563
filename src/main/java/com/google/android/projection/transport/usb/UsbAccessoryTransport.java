/*
 * Builds a StreamTransport on an opened USB accessory by wrapping one ParcelFileDescriptor's file
 * descriptor in both an input and an output stream. The public constructor opens the accessory in
 * a static helper before delegating, because this(...) must be the first statement. A null
 * descriptor from UsbManager becomes an IOException, so no transport is built on it.
 */
package com.google.android.projection.transport.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.google.android.projection.transport.StreamTransport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * {@link StreamTransport} over the file descriptor of an opened USB accessory.
 */
public class UsbAccessoryTransport extends StreamTransport {

    public UsbAccessoryTransport(UsbManager usbManager, UsbAccessory accessory) throws IOException {
        this(openAccessory(usbManager, accessory));
    }

    private UsbAccessoryTransport(ParcelFileDescriptor descriptor) {
        super(new FileInputStream(descriptor.getFileDescriptor()),
                new FileOutputStream(descriptor.getFileDescriptor()));
    }

    private static ParcelFileDescriptor openAccessory(UsbManager usbManager, UsbAccessory accessory)
            throws IOException {
        ParcelFileDescriptor descriptor = usbManager.openAccessory(accessory);
        if (descriptor == null) {
            throw new IOException("Unable to open accessory " + accessory);
        }
        return descriptor;
    }
}
