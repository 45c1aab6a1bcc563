// Stand-in for the CarPlay core native library behind CarplayNative, and for the iPhone that connects to it,
// under Robolectric: it keeps what the service hands over (data path, resolutions, Wi-Fi configuration,
// certificate, browsed phone), runs between init_native and init_stop, takes keys and touches while it runs,
// and delivers the phone's status changes and H.264 units (4-byte length prefix, array-backed buffers) to the
// service as the library does: CarplayService.onStatusChange and CarplayNative's callbacks.
package com.example.autoservice.carplay;

import android.graphics.Point;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(CarplayNative.class)
public class ShadowCarplayNative {
    public static CarplayService service;
    public static boolean running;
    public static String dataPath;
    public static Point[] resolutions;
    public static int resolutionIndex;
    public static String[] wifiConfiguration;
    public static byte[] certificate;
    /** The phone of the last mDNS browse result: name, id, TXT record. */
    public static String browsedPhone, browsedId;
    public static byte[] browsedTxt;
    public static int keyFrameRequests;
    public static final List<KeyEvent> keys = new ArrayList<>();
    /** x, y, action of each touch. */
    public static final List<int[]> touches = new ArrayList<>();

    @Implementation
    protected static void setDataPath(String path, String apkPath) {
        dataPath = path;
    }

    @Implementation
    protected static Point setScreenresolutions(CarplayService svc, Point[] sizes) {
        service = svc;
        resolutions = sizes;
        resolutionIndex = 0;
        return new Point(sizes[0]);
    }

    @Implementation
    protected static void setResolutionIndex(int index) {
        resolutionIndex = index;
    }

    @Implementation
    protected static void setWifiConfiguration(String ssid, String psk, int channel, int security, String deviceName, String ifName, String macconf) {
        wifiConfiguration = new String[]{ssid, psk, Integer.toString(channel), Integer.toString(security), deviceName, ifName, macconf};
    }

    @Implementation
    protected static int init_native(CarplayService svc, byte[] cert, int certLength, int audioChannel) {
        service = svc;
        certificate = java.util.Arrays.copyOf(cert, certLength);
        running = true;
        return 0;
    }

    @Implementation
    protected static void init_stop() {
        running = false;
    }

    @Implementation
    protected static void onBrowseHandler(String name, String id, String ifname, int port, byte[] txt, int txtLength) {
        browsedPhone = name;
        browsedId = id;
        browsedTxt = java.util.Arrays.copyOf(txt, txtLength);
    }

    @Implementation
    protected static boolean onKeyEvent(KeyEvent event) {
        if (!running) return false;
        keys.add(event);
        return true;
    }

    @Implementation
    protected static void onTouchEvent(int x, int y, int action) {
        if (running) touches.add(new int[]{x, y, action});
    }

    @Implementation
    protected static void forceKeyFrame() {
        keyFrameRequests++;
    }

    @Implementation
    protected static String statusString(int status) {
        switch (status) {
            case 0: return "PHONE_LOST";
            case 2: return "CONNECTING";
            case 3: return "CONNECTED";
            case 4: return "PROJECTING";
            default: return "Unknown-" + status;
        }
    }

    /** The phone's session state: 0 lost, 2 connecting, 3 connected, 4 projecting. */
    public static void sendStatus(int status) {
        checkRunning();
        service.onStatusChange(status);
    }

    /** One H.264 unit as the library hands it over: a 4-byte length, then the unit. */
    public static void sendFrame(byte[] unit) {
        ByteBuffer frame = ByteBuffer.allocate(unit.length + 4);
        frame.putInt(unit.length).put(unit).flip();
        checkRunning();
        CarplayNative.onVideoData(service, frame);
    }

    private static void checkRunning() {
        if (!running)
            throw new IllegalStateException("the CarPlay core is not running");
    }

    @Resetter
    public static void reset() {
        service = null;
        running = false;
        dataPath = null;
        resolutions = null;
        wifiConfiguration = null;
        certificate = null;
        browsedPhone = browsedId = null;
        browsedTxt = null;
        keyFrameRequests = 0;
        keys.clear();
        touches.clear();
    }
}
