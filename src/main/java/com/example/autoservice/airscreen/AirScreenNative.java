/*
 * Bridges Java and the native mirroring library that the static block loads. start passes the
 * screen size to nativeInit, and the native code then calls back into the UsedByNative methods to
 * report status, video frames, video size and audio sessions. Every callback except
 * outputDebugString forwards to the AirScreenService that start stored, so start must run before
 * native callbacks arrive.
 */
package com.example.autoservice.airscreen;

import com.example.autoservice.myApplication;
import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.logging.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AirScreenNative {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private static final String TAG = "AirScreenNative";

    /**
     * Pairs init and stop: only the first start after a stop runs nativeInit, and stop calls
     * nativeStop only when this flag was set.
     */
    private static final AtomicBoolean sStarted = new AtomicBoolean(false);
    private static AirScreenService mService;

    static {
        System.loadLibrary("airplayjni");
    }

    public static void start(AirScreenService service, int width, int height, String apkFile) {
        // The service is replaced on every call, even when native init is skipped, so callbacks
        // always reach the service that called last.
        mService = service;
        if (!sStarted.getAndSet(true)) {
            // Each dimension is capped at 1920 separately, so a 2560x1440 screen is passed as
            // 1920x1440.
            int ret = nativeInit(Math.min(1920, width), Math.min(1920, height), apkFile);
            Log.i(TAG, "nativeInit return " + ret);
        }
    }

    public static String statusString(int status) {
        if (status == AirScreenNative.DISCONNECTED)
            return "DISCONNECTED";

        if (status == AirScreenNative.CONNECTING)
            return "CONNECTING";

        if (status == AirScreenNative.CONNECTED)
            return "CONNECTED";

        // Values outside the three constants keep their number, so 5 gives "Unknown-5".
        return "Unknown-"+Integer.toString(status);
    }

    public static void stop() {
        if (sStarted.getAndSet(false)) {
            nativeStop();
            Log.i(TAG, "nativeStop airplay.");
        }
    }

    @UsedByNative
    private static void outputDebugString(String tag, String str) {
        myApplication.appendLog(str);
        myApplication.addLog(tag, str, 1);
    }

    @UsedByNative
    public static void onStatusChangeCallback(int status) {
        Log.i(TAG, "onStatusChangeCallback " + statusString(status));
        mService.onStatusChangeCallback(status);
    }

    @UsedByNative
    public static void onVideoDataCallback(long dataSize, ByteBuffer dataBuffer) {
        // dataSize is ignored, and the buffer is handed to the renderer as received.
        mService.renderer.onVideoFrame(dataBuffer);
    }

    @UsedByNative
    public static void onVideoSizeChanged(int videoWidth, int videoHeight) {
        mService.onVideoSizeChanged(videoWidth, videoHeight);
    }

    @UsedByNative
    public static void onAudioStart(long sessionID, int sampleRate) {
        mService.onAudioStart(sessionID, sampleRate);
    }

    @UsedByNative
    public static void onAudioEnd(long sessionID) {
        mService.onAudioEnd(sessionID);
    }

    private static native int nativeInit(int screenWidth, int screenHeight, String apkFile);
    private static native void nativeStop();
}
