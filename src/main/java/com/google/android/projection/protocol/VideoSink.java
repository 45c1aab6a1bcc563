/*
 * Bridges a native video sink to a ProjectionListener. create() passes the queue and log handles
 * and the fixed width and height to nativeInit. The native side then calls setupCallback,
 * codecConfigCallback, dataAvailableCallback and the other callbacks, and each of them forwards to
 * the listener. In the other direction, setVideoFocus and ackFrames go to native code, and
 * destroy() calls nativeShutdown.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

public class VideoSink implements CarServiceProvider, VideoSinkCallbacks {
    public static final int VIDEO_FOCUS_PROJECTED =
            Protos.VideoFocusMode.VIDEO_FOCUS_PROJECTED.getNumber();
    public static final int VIDEO_FOCUS_NATIVE =
            Protos.VideoFocusMode.VIDEO_FOCUS_NATIVE.getNumber();

    private final ProjectionListener mProjectionListener;
    private final int mWidth;
    private final int mHeight;
    /**
     * Java code never assigns this field, so getNativeInstance returns whatever the native side
     * stores here, or 0 until it does.
     */
    @UsedByNative
    private long mNativeVideoSink;

    public interface ProjectionListener {
        void onCodecSetup(int mediaCodecType);

        void onCodecConfig(byte[] csdBuffer);

        void onProjectionUpdate(VideoFrame frame);

        void onSourceVideoConfigChanged(int width, int height, Protos.VideoConfiguration configuration);

        void onUpdateUiConfigReply(Protos.UiConfig uiConfig);

        void onVideoFocusModeChange(int mode, int reason);

        void onVideoFocusRequest(int mode, int reason);
    }

    private native int nativeInit(int nativeQueueHandle, long nativeLogHandle, int width, int height);

    private native void nativeAckFrames(int sessionId, int numFrames);

    private native void nativeSetVideoFocus(int focusMode, int reason, boolean unsolicited);

    private native void nativeShutdown();

    public VideoSink(ProjectionListener projectionListener, int width, int height) {
        this.mProjectionListener = projectionListener;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * The listener is told about the new mode and reason right after the native call, whatever
     * that call did, because nativeSetVideoFocus returns nothing.
     */
    public void setVideoFocus(int focusMode, int reason, boolean unsolicited) {
        nativeSetVideoFocus(focusMode, reason, unsolicited);
        this.mProjectionListener.onVideoFocusModeChange(focusMode, reason);
    }

    public void ackFrames(int sessionId, int numFrames) {
        nativeAckFrames(sessionId, numFrames);
    }

    public long getNativeInstance() {
        return this.mNativeVideoSink;
    }

    /**
     * Only a native status of 0 counts as success; any other value gives false.
     */
    public boolean create(int nativeQueueHandle, long nativeLogHandle) {
        return nativeInit(nativeQueueHandle, nativeLogHandle, this.mWidth, this.mHeight) == 0;
    }

    public void destroy() {
        nativeShutdown();
    }

    /**
     * Always returns 0 after handing the config bytes to the listener.
     */
    public int codecConfigCallback(byte[] config) {
        this.mProjectionListener.onCodecConfig(config);
        return 0;
    }

    /**
     * Each callback builds a new VideoFrame around the same ByteBuffer it received, tagged with
     * the session id that ackFrames later takes.
     */
    public void dataAvailableCallback(int sessionId, long timestamp, ByteBuffer data) {
        this.mProjectionListener.onProjectionUpdate(new VideoFrame(sessionId, timestamp, data));
    }

    /**
     * Playback start and stop are accepted and ignored.
     */
    public void playbackStartCallback(int sessionId) {
    }

    public void playbackStopCallback(int sessionId) {
    }

    public int setupCallback(int mediaCodecType) {
        this.mProjectionListener.onCodecSetup(mediaCodecType);
        return 0;
    }

    /**
     * The config argument is ignored: the listener always gets the width and height given at
     * construction and a default VideoConfiguration.
     */
    public void sourceVideoConfigCallback(int config) {
        this.mProjectionListener.onSourceVideoConfigChanged(this.mWidth, this.mHeight,
                Protos.VideoConfiguration.getDefaultInstance());
    }

    public void updateUiConfigReplyCallback(byte[] reply) {
        try {
            this.mProjectionListener.onUpdateUiConfigReply(Protos.UiConfig.parseFrom(reply));
        } catch (InvalidProtocolBufferException e) {
            Log.e("AHU.VIDEO_SINK", "bad ui config reply " + e);
        }
    }

    /**
     * A focus request is only passed on to the listener; focus changes only through setVideoFocus.
     */
    public void videoFocusCallback(int focusMode, int reason) {
        this.mProjectionListener.onVideoFocusRequest(focusMode, reason);
    }
}
