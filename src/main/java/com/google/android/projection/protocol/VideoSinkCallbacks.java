/*
 * Declares callbacks a video sink implements for codec setup and configuration, timestamped
 * per-session data buffers, playback start and stop, UI config replies and video focus.
 */
package com.google.android.projection.protocol;

import java.nio.ByteBuffer;

interface VideoSinkCallbacks extends NativeCallback {

    int codecConfigCallback(byte[] config);

    void dataAvailableCallback(int sessionId, long timestamp, ByteBuffer data);

    void playbackStartCallback(int sessionId);

    void playbackStopCallback(int sessionId);

    int setupCallback(int mediaCodecType);

    void sourceVideoConfigCallback(int config);

    void updateUiConfigReplyCallback(byte[] reply);

    void videoFocusCallback(int focusMode, int reason);
}
