package com.example.autoservice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public abstract class ProjectionService extends Service {
    /**
     * Static and non-final; it is null until some code assigns it.
     */
    public static ProjectionService instance;
    /**
     * Not final, so any code can replace this text.
     */
    public static String mdnsStatus = "[N/A]";

    /**
     * Each subclass supplies the display, connection, surface and input callbacks.
     */
    public abstract Point getDisplaySize();

    public abstract boolean isProjectionActive();

    public abstract void onBluetoothDeviceConnected(Context context, BluetoothDevice device);

    public abstract void onDisconnect();

    public abstract void onSurfaceSizeChanged(MainActivity.ConnectionListener screenInfo, Rect surfaceSize);

    public abstract void onRotaryInput(int rotations);

    public abstract void onSurfaceReady(Surface surface, Rect surfaceSize);

    public abstract boolean onKeyEvent(KeyEvent event);

    public abstract boolean onMotionEvent(MotionEvent event);

    /**
     * VideoSink.VIDEO_FOCUS_PROJECTED while the activity shows the projection, VIDEO_FOCUS_NATIVE when it leaves.
     */
    public void setVideoFocus(int mode) {
    }

    /**
     * A register code was accepted; a service whose licence gate held it back checks again.
     */
    public void onRegistered() {
    }

    /**
     * 1 = day, 2 = night.
     */
    public void setNightMode(int mode) {
    }
}
