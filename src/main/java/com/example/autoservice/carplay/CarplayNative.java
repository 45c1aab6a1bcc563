package com.example.autoservice.carplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.google.android.projection.common.UsedByNative;

import java.nio.ByteBuffer;

/**
 * Java side of the CarPlay core. The core keeps the service handed to init_native and
 * setScreenresolutions and calls its onStatusChange(int) and the callbacks below on it.
 */
public class CarplayNative {

    static {
        // The library loads on first use of this class, so a load failure surfaces there.
        System.loadLibrary("carplay");
    }

    public static native void setDataPath(String dataPath, String apkPath);

    /**
     * Returns the size the core will send, never null.
     */
    public static native Point setScreenresolutions(CarplayService service, Point[] resolutions);

    public static native void setResolutionIndex(int index);

    public static native void setWifiConfiguration(String ssid, String psk, int channel, int security, String deviceName, String ifName, String macconf);

    public static native int init_native(CarplayService service, byte[] certificate, int certificateLength, int audioChannel);

    /**
     * Safe before init_native and when repeated.
     */
    public static native void init_stop();

    public static native void onBrowseHandler(String name, String id, String ifname, int port, byte[] txt, int txtLength);

    public static native boolean onKeyEvent(KeyEvent event);

    /**
     * action: 1 down or move, 0 any other.
     */
    public static native void onTouchEvent(int x, int y, int action);

    public static native void forceKeyFrame();

    public static native String statusString(int status);

    // the screen position chosen in the adjust dialog, kept per window size; 0 = unset
    public static void saveFixedScreenSize(Context context, int width, int height, int absX, int absY) {
        SharedPreferences.Editor ed = context.getSharedPreferences("SP", 0).edit();
        ed.putString("fixedscreen" + width + "x" + height, absX + "," + absY);
        ed.apply();
    }

    public static Point quaryFixedScreenSize(Context context, int width, int height) {
        String[] xy = context.getSharedPreferences("SP", 0).getString("fixedscreen" + width + "x" + height, "0,0").split(",");
        return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    }

    // Called by the core ///////////////////////////
    @UsedByNative
    public static void onVideoData(CarplayService service, ByteBuffer frame) {
        service.renderer.onVideoFrame(frame);
    }

    /**
     * what 4: song changed (obj the title), 9: finish the activity.
     */
    @UsedByNative
    public static void onMessage(CarplayService service, int what, String obj) {
        service.handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * duck: navigation prompts and other mixed audio; otherwise the media stream.
     */
    @UsedByNative
    public static void onAudioFocus(CarplayService service, boolean duck, boolean request) {
        AudioManager.OnAudioFocusChangeListener listener = duck ? service.duckFocusListener : service.mediaFocusListener;
        if (request) {
            service.audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    duck ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN);
        } else {
            service.audioManager.abandonAudioFocus(listener);
        }
    }
}
