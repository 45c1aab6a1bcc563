/*
 * Opens a USB device, claims its interface 0 and picks that interface's bulk IN and OUT endpoints.
 * Reads go through a UsbInputReader that pulls packets of the IN endpoint's max packet size.
 * Writes loop over bulkTransfer until the whole range is sent. The constructor throws IOException
 * when the device can't be opened or either bulk endpoint is missing.
 */
package com.google.android.projection.transport.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.google.android.projection.common.UsbInputReader;
import com.google.android.projection.protocol.Transport;

import java.io.IOException;

/**
 * {@link Transport} over the bulk endpoints of the first interface of a USB device; reads go
 * through {@link UsbInputReader} in whole packets.
 */
public class UsbHostTransport extends Transport {
    private final UsbDeviceConnection mConnection;
    private final UsbInterface mInterface;
    private UsbEndpoint mInEndpoint;
    private UsbEndpoint mOutEndpoint;
    private final UsbInputReader mInputReader;

    public UsbHostTransport(UsbManager usbManager, UsbDevice device) throws IOException {
        mConnection = usbManager.openDevice(device);
        if (mConnection == null) {
            throw new IOException("Unable to open device " + device);
        }
        mInterface = device.getInterface(0);
        // Passing true forces the claim even if a kernel driver holds the interface.
        mConnection.claimInterface(mInterface, true);
        // If the interface has several bulk endpoints in one direction, the last one found wins.
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = mInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mInEndpoint = endpoint;
                } else {
                    mOutEndpoint = endpoint;
                }
            }
        }
        if (mInEndpoint == null || mOutEndpoint == null) {
            throw new IOException("No bulk endpoints on " + device);
        }
        // The reader's lambda blocks on the IN endpoint with timeout 0, meaning no timeout.
        mInputReader = new UsbInputReader(
                (data, offset, length) -> mConnection.bulkTransfer(mInEndpoint, data, offset, length, 0),
                mInEndpoint.getMaxPacketSize());
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        return mInputReader.read(buf, offset, length);
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws IOException {
        // A bulk transfer may send fewer bytes than asked. For 1000 bytes with 512 sent, offset
        // moves on by 512 and 488 bytes remain for the next pass.
        while (length > 0) {
            int written = mConnection.bulkTransfer(mOutEndpoint, buf, offset, length, 0);
            // A negative transfer result throws, and the bytes already sent stay sent.
            if (written < 0) {
                throw new IOException("bulk write failed " + written);
            }
            offset += written;
            length -= written;
        }
    }

    @Override
    public void stopTransport(Transport.StopReason stopReason) {
        // The stop reason is ignored: the interface is released before the connection is closed.
        mConnection.releaseInterface(mInterface);
        mConnection.close();
    }
}
