// Stand-in for the video sink part of the native Android Auto receiver library, under Robolectric: the phone's media
// setup (4-byte codec type), codec config and media data (8-byte timestamp + H.264 bytes, handed on as an array-backed
// buffer) on the sink's channel reach VideoSink's callbacks as the library delivers them.
package com.google.android.projection.standin;

import com.google.android.projection.protocol.VideoSink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(VideoSink.class)
public class ShadowVideoSink implements ShadowGalReceiver.Channel {
    public static final int MSG_MEDIA_DATA = 0;
    public static final int MSG_CODEC_CONFIG = 1;
    public static final int MSG_MEDIA_SETUP = 0x8000;

    @RealObject
    VideoSink realObject;

    @Implementation
    protected int nativeInit(int nativeQueueHandle, long nativeLogHandle, int width, int height) {
        ShadowGalReceiver receiver = ShadowGalReceiver.receivers.get(nativeLogHandle);
        if (receiver == null) {
            return -1;
        }
        receiver.channels.put(nativeQueueHandle, this);
        return 0;
    }

    @Override
    public void onMessage(int type, byte[] payload) {
        if (type == MSG_MEDIA_SETUP) {
            realObject.setupCallback(ByteBuffer.wrap(payload).getInt());
        } else if (type == MSG_CODEC_CONFIG) {
            realObject.codecConfigCallback(payload);
        } else if (type == MSG_MEDIA_DATA) {
            ByteBuffer data = ByteBuffer.wrap(payload);
            long timestamp = data.getLong();
            realObject.dataAvailableCallback(0, timestamp, data.slice());
        }
    }
}
