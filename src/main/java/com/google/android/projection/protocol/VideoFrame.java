package com.google.android.projection.protocol;

import java.nio.ByteBuffer;

/**
 * One encoded video frame of a sink session.
 */
public class VideoFrame {
    public final int sessionId;
    public final long timestamp;
    public ByteBuffer data;

    public VideoFrame(int sessionId, long timestamp, ByteBuffer data) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.data = data;
    }
}
