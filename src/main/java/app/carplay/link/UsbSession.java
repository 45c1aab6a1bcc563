package app.carplay.link;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

/**
 * Session with the USB key: one bulk OUT endpoint for requests, one bulk IN endpoint for answers.
 */
public class UsbSession extends MfiAuthenticator {
    public static final byte CMD_READ_CERTIFICATE = 1;
    public static final byte CMD_KEEP_ALIVE = 2;
    public final UsbDeviceConnection connection;
    public UsbEndpoint in, out;

    public UsbSession(UsbDeviceConnection connection, UsbInterface intf) {
        this.connection = connection;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else out = ep;
            }
        }
        connection.claimInterface(intf, true);
    }

    /**
     * The key's certificate, or null when the device does not answer.
     */
    public byte[] readCertificate() {
        if (connection.bulkTransfer(out, new byte[]{CMD_READ_CERTIFICATE}, 1, 1000) != 1) {
            return null;
        }
        byte[] buf = new byte[2048];
        int len = connection.bulkTransfer(in, buf, buf.length, 1000);
        return len > 0 ? Arrays.copyOf(buf, len) : null;
    }

    @Override
    public void keepAlive() {
        connection.bulkTransfer(out, new byte[]{CMD_KEEP_ALIVE}, 1, 1000);
    }

    public void release() {
        connection.close();
    }
}
