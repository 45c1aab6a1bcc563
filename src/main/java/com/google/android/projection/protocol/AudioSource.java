/*
 * Wraps a native audio source. send pushes timestamped data down to native code, while native
 * callbacks for microphone requests and frame acknowledgements are forwarded to an
 * AudioSourceListener. The codec type fixed at construction is handed to nativeInit in create.
 * destroy raises a shutdown flag before native shutdown so later sends are dropped.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

public class AudioSource implements CarServiceProvider, AudioSourceCallbacks {
    private final AudioSourceListener mAudioSourceListener;
    @UsedByNative
    private long mNativeAudioSource;
    /**
     * Volatile so a destroy on one thread is seen by send on another thread.
     */
    private volatile boolean mShuttingDown = false;
    private final Protos.MediaCodecType mMediaCodecType;

    public interface AudioSourceListener {
        void ackCallback(int sessionId, int ackedFrames);

        int microphoneRequestCallback(boolean open, boolean noiseSuppressionEnabled, boolean echoCancellationEnabled, int maxUnacked);
    }

    private native int nativeInit(int nativeQueueHandle, long nativeLogHandle, int mediaCodecType);

    private native void nativeSend(long timestamp, byte[] data);

    private native void nativeSetConfig(int level, int mask, int bias);

    private native void nativeShutdown();

    public AudioSource(Protos.MediaCodecType mediaCodecType, AudioSourceListener audioSourceListener) {
        this.mMediaCodecType = mediaCodecType;
        this.mAudioSourceListener = audioSourceListener;
    }

    /**
     * The listener's int result is returned to the native caller unchanged.
     */
    public int microphoneRequestCallback(boolean open, boolean noiseSuppressionEnabled, boolean echoCancellationEnabled, int maxUnacked) {
        return this.mAudioSourceListener.microphoneRequestCallback(open, noiseSuppressionEnabled, echoCancellationEnabled, maxUnacked);
    }

    public void ackCallback(int sessionId, int ackedFrames) {
        this.mAudioSourceListener.ackCallback(sessionId, ackedFrames);
    }

    public void setConfig(int level, int mask, int bias) {
        nativeSetConfig(level, mask, bias);
    }

    public void send(long timestamp, byte[] data) {
        // Once destroy has set the flag, data is silently dropped rather than passed to native
        // code.
        if (!this.mShuttingDown) {
            nativeSend(timestamp, data);
        }
    }

    public long getNativeInstance() {
        return this.mNativeAudioSource;
    }

    /**
     * Returns true only when nativeInit returns 0.
     */
    public boolean create(int nativeQueueHandle, long nativeLogHandle) {
        return nativeInit(nativeQueueHandle, nativeLogHandle, this.mMediaCodecType.getNumber()) == 0;
    }

    public void destroy() {
        this.mShuttingDown = true;
        nativeShutdown();
    }
}
