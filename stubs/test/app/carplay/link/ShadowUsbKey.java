// Stand-in for the USB key (the MFi certificate dongle) under Robolectric: plug() attaches it to the UsbManager
// as a vendor-specific device with one bulk IN and one bulk OUT endpoint, with permission granted; its connection
// answers UsbSession's requests (CMD_READ_CERTIFICATE -> the certificate it holds). No key is attached unless a
// test plugs one. Robolectric's UsbDeviceConnection shadow only records outgoing bulk data, so this one replaces it.
package app.carplay.link;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbKey extends ShadowUsbDeviceConnection {
    /** What the plugged key holds; null while no key is plugged. */
    public static byte[] keyCertificate;
    private static int lastCommand;

    public static UsbDevice plug(Context context, byte[] certificate) {
        keyCertificate = certificate.clone();
        UsbInterface intf = new UsbInterface(0, 0, "key", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "key", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "key", "key", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(um).addOrUpdateUsbDevice(dev, true);
        return dev;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            lastCommand = buffer[0];
            return length;
        }
        if (lastCommand != UsbSession.CMD_READ_CERTIFICATE || keyCertificate == null) {
            return -1;
        }
        int n = Math.min(length, keyCertificate.length);
        System.arraycopy(keyCertificate, 0, buffer, 0, n);
        lastCommand = 0;
        return n;
    }

    @Resetter
    public static void reset() {
        keyCertificate = null;
        lastCommand = 0;
    }
}
