// Stand-in for the airplayjni native library (the AirPlay receiver behind AirScreenNative) and for the iPhone that
// mirrors to it, under Robolectric: nativeInit starts the receiver, nativeStop stops it, and while it runs the
// sender's status, video size, frames (4-byte length prefix, array-backed buffers), audio sessions and debug lines
// reach AirScreenNative's callbacks as the library delivers them. (render_jni, loaded by SurfaceRenderer, declares
// no native method: robolectric.properties instruments SurfaceRenderer so its load is skipped.)
package com.example.autoservice.airscreen;

import android.graphics.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(AirScreenNative.class)
public class ShadowAirScreenNative {
    public static int starts, stops;
    public static boolean running;
    /** The screen size the receiver was started with. */
    public static Point size;

    @Implementation
    protected static int nativeInit(int screenWidth, int screenHeight, String apkFile) {
        starts++;
        running = true;
        size = new Point(screenWidth, screenHeight);
        return 0;
    }

    @Implementation
    protected static void nativeStop() {
        stops++;
        running = false;
    }

    /** The sender's connection status: AirScreenNative.CONNECTING, CONNECTED or DISCONNECTED. */
    public static void sendStatus(int status) {
        checkRunning();
        AirScreenNative.onStatusChangeCallback(status);
    }

    public static void sendVideoSize(int width, int height) {
        checkRunning();
        AirScreenNative.onVideoSizeChanged(width, height);
    }

    /** One H.264 unit as the library hands it over: a 4-byte length, then the unit. */
    public static void sendFrame(byte[] unit) {
        ByteBuffer frame = ByteBuffer.allocate(unit.length + 4);
        frame.putInt(unit.length).put(unit).flip();
        checkRunning();
        AirScreenNative.onVideoDataCallback(frame.limit(), frame);
    }

    public static void sendAudio(long session, boolean start) {
        checkRunning();
        if (start)
            AirScreenNative.onAudioStart(session, 44100);
        else
            AirScreenNative.onAudioEnd(session);
    }

    public static void sendDebug(String tag, String text) {
        checkRunning();
        ReflectionHelpers.callStaticMethod(AirScreenNative.class, "outputDebugString",
                ClassParameter.from(String.class, tag), ClassParameter.from(String.class, text));
    }

    private static void checkRunning() {
        if (!running)
            throw new IllegalStateException("the AirPlay receiver is not running");
    }

    public static void reset() {
        starts = stops = 0;
        running = false;
        size = null;
        ReflectionHelpers.<AtomicBoolean>getStaticField(AirScreenNative.class, "sStarted").set(false);
        ReflectionHelpers.setStaticField(AirScreenNative.class, "mService", null);
    }
}
