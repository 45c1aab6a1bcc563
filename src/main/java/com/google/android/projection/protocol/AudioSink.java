/*
 * Bridges a native audio sink to a Java AudioListener. Configuration and frame acknowledgements go
 * down through native methods, and native code calls the *Callback methods, which forward to the
 * listener. create must run first: it initialises the native side with a queue handle and a log
 * handle, then caps unacknowledged frames. destroy tells the listener before native shutdown. No
 * Java code here assigns mNativeAudioSink; getNativeInstance only reads it.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

public class AudioSink implements CarServiceProvider, AudioSinkCallbacks {
    /**
     * Applied in create right after nativeInit, limiting how many frames may be outstanding
     * without an acknowledgement.
     */
    private static final int MAX_UNACKED_FRAMES = 24;
    private final AudioListener mAudioListener;
    @UsedByNative
    private long mNativeAudioSink;

    public interface AudioListener {
        void onAudioData(int streamId, long timestamp, byte[] data);

        void onCodecConfig(byte[] config);

        void onSetUp(int streamId);

        void onShutdown();

        void onStart(int streamId);

        void onStop(int streamId);
    }

    private native void nativeAckFrames(int streamId, int sampleId);

    private native void nativeAckFramesNew(int streamId, long[] frameArray);

    private native void nativeAddSupportedConfiguration(int bitsPerSample, int sampleRate, int leftShift);

    private native int nativeInit(int nativeQueueHandle, long nativeLogHandle);

    private native void nativeSendUnderflowNotification(int timeout);

    private native void nativeSetAudioType(int audioStreamType);

    private native void nativeSetCodecType(int mediaCodecType);

    private native void nativeSetMaxUnackedFrames(int maxUnackedFrames);

    private native void nativeShutdown();

    public AudioSink(AudioListener audioListener) {
        this.mAudioListener = audioListener;
    }

    public void addSupportedConfiguration(int bitsPerSample, int sampleRate, int leftShift) {
        nativeAddSupportedConfiguration(bitsPerSample, sampleRate, leftShift);
    }

    /**
     * Only the proto enum's wire number crosses to native code; setCodecType does the same.
     */
    public void setAudioType(Protos.AudioStreamType audioStreamType) {
        nativeSetAudioType(audioStreamType.getNumber());
    }

    public void setCodecType(Protos.MediaCodecType mediaCodecType) {
        nativeSetCodecType(mediaCodecType.getNumber());
    }

    public void sendUnderflowNotification(int timeout) {
        nativeSendUnderflowNotification(timeout);
    }

    public void ackFrames(int streamId, int sampleId) {
        nativeAckFrames(streamId, sampleId);
    }

    /**
     * The array form goes to a separate native entry point from the single sample-id form above.
     */
    public void ackFrames(int streamId, long[] frameArray) {
        nativeAckFramesNew(streamId, frameArray);
    }

    public long getNativeInstance() {
        return this.mNativeAudioSink;
    }

    /**
     * Returns true only when nativeInit returns 0.
     */
    public boolean create(int nativeQueueHandle, long nativeLogHandle) {
        boolean result = nativeInit(nativeQueueHandle, nativeLogHandle) == 0;
        nativeSetMaxUnackedFrames(MAX_UNACKED_FRAMES);
        return result;
    }

    /**
     * The listener hears onShutdown before native state is torn down.
     */
    public void destroy() {
        this.mAudioListener.onShutdown();
        nativeShutdown();
    }

    /**
     * The 0 return value goes back to the native caller; setupCallback does the same.
     */
    public int codecConfigCallback(byte[] config) {
        this.mAudioListener.onCodecConfig(config);
        return 0;
    }

    public void playbackStartCallback(int streamId) {
        this.mAudioListener.onStart(streamId);
    }

    public void playbackStopCallback(int streamId) {
        this.mAudioListener.onStop(streamId);
    }

    public int setupCallback(int streamId) {
        this.mAudioListener.onSetUp(streamId);
        return 0;
    }

    public void dataAvailableCallback(int streamId, long timestamp, byte[] data) {
        this.mAudioListener.onAudioData(streamId, timestamp, data);
    }
}
