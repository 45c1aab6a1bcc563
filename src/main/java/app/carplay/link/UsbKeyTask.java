package app.carplay.link;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.example.autoservice.carplay.CarplayService;
import com.example.autoservice.myApplication;

import app.device.UpdateHelper;

/**
 * Probes the USB key: mode 0 on start-up and USB attach/detach/permission (asks for permission),
 * mode 1 once a phone has connected.
 */
public class UsbKeyTask implements Runnable {
    public final Context context;
    public final int mode;

    public UsbKeyTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice dev : um.getDeviceList().values()) {
            for (int i = 0; i < dev.getInterfaceCount(); i++) {
                UsbInterface intf = dev.getInterface(i);
                if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC || intf.getEndpointCount() < 2) {
                    continue;
                }
                if (CarplayService.activeSession instanceof UsbSession) {
                    return;
                }
                if (!um.hasPermission(dev)) {
                    if (mode == 0) {
                        um.requestPermission(dev, PendingIntent.getBroadcast(context, 0, new Intent("com.android.usb.USB_PERMISSION"), 0));
                    }
                    myApplication.appendLog("USB key: no permission yet");
                    return;
                }
                UsbDeviceConnection conn = um.openDevice(dev);
                if (conn == null) {
                    continue;
                }
                UsbSession session = new UsbSession(conn, intf);
                byte[] cert = session.readCertificate();
                // the core reads bytes up to 73 of the certificate
                if (cert == null || cert.length < 74) {
                    session.release();
                    continue;
                }
                MfiAuthenticator.certificate = cert;
                CarplayService.activeSession = session;
                myApplication.appendLog("USB key: certificate read, registered device: " + UpdateHelper.isPaidDevice(context));
                context.sendBroadcast(new Intent("com.android.usb.USBKEY_AUTH"));
                return;
            }
        }
        // no key: a session of a removed key ends
        if (CarplayService.activeSession instanceof UsbSession) {
            ((UsbSession) CarplayService.activeSession).release();
            CarplayService.activeSession = null;
            MfiAuthenticator.certificate = null;
        }
        myApplication.appendLog("USB key: not found, no CarPlay session without a licence");
    }
}
