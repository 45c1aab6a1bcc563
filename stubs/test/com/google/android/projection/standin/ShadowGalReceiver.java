// Stand-in for the native Android Auto receiver library behind GalReceiver and the car services, under Robolectric.
// Frames on the transport are [channel][flags][2-byte body length] + body, the body [2-byte message type] + payload.
// Frames the reader thread takes are handed on: control channel 0 carries the bye-bye request/response, other channels
// go to the car service registered under that id (ShadowVideoSink). Frames the services send wait in a queue; the
// writer blocks on it until a frame or a flush/shutdown comes, and then gets 0, which ends it.
package com.google.android.projection.standin;

import com.google.android.projection.protocol.ConnectionConfigurationCallbacks;
import com.google.android.projection.protocol.GalReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GalReceiver.class)
public class ShadowGalReceiver {
    public static final int CONTROL_CHANNEL = 0;
    public static final int MSG_BYEBYE_REQUEST = 15;
    public static final int MSG_BYEBYE_RESPONSE = 16;

    /** A car service that takes the frames of its channel. */
    interface Channel {
        void onMessage(int type, byte[] payload);
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    static final Map<Long, ShadowGalReceiver> receivers = new ConcurrentHashMap<>();

    @RealObject
    GalReceiver realObject;
    final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile boolean flushing;
    private volatile boolean shutdown;
    /** Set by nativeStart, with the transport given before it. */
    public volatile boolean started;
    public volatile ConnectionConfigurationCallbacks transport;

    @Implementation
    protected void nativeInit() {
        long handle = nextHandle.getAndIncrement();
        receivers.put(handle, this);
        ReflectionHelpers.setField(realObject, "mNativeGalReceiver", handle);
    }

    @Implementation
    protected boolean nativeSetCreds(String certFilePath, String keyFilePath, String rootCertFilePath) {
        return true;
    }

    @Implementation
    protected boolean nativeRegister(long serviceNativeInstance) {
        return true;
    }

    @Implementation
    protected boolean nativeSetTransportConfigurationListener(ConnectionConfigurationCallbacks transport) {
        this.transport = transport;
        return true;
    }

    @Implementation
    protected void nativeStart() {
        started = true;
    }

    @Implementation
    protected int nativeGetAdditionalBytesToRead(byte[] header) {
        return ((header[2] & 0xff) << 8) | (header[3] & 0xff);
    }

    @Implementation
    protected int nativeQueueIncoming(byte[] frame, int numBytes) {
        int channel = frame[0] & 0xff;
        int type = ((frame[4] & 0xff) << 8) | (frame[5] & 0xff);
        byte[] payload = Arrays.copyOfRange(frame, 6, numBytes);
        if (channel == CONTROL_CHANNEL) {
            if (type == MSG_BYEBYE_REQUEST) {
                realObject.byeByeRequestCallback(ByteBuffer.wrap(payload).getInt());
            } else if (type == MSG_BYEBYE_RESPONSE) {
                realObject.byeByeResponseCallback();
            }
        } else if (channels.containsKey(channel)) {
            channels.get(channel).onMessage(type, payload);
        }
        return 0;
    }

    @Implementation
    protected int nativeGetEncodedFrame(byte[] out) {
        while (true) {
            byte[] frame;
            try {
                frame = outgoing.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return 0;
            }
            if (frame != null) {
                System.arraycopy(frame, 0, out, 0, frame.length);
                return frame.length;
            }
            if (flushing || shutdown) {
                return 0;
            }
        }
    }

    @Implementation
    protected void nativeFlushControllerChannelQueue() {
        flushing = true;
    }

    @Implementation
    protected void nativePrepareShutdown() {
        shutdown = true;
    }

    @Implementation
    protected void nativeShutdown() {
        shutdown = true;
        receivers.remove(ReflectionHelpers.<Long>getField(realObject, "mNativeGalReceiver"));
    }

    @Implementation
    protected void nativeSendByeByeRequest(int reason) {
        send(CONTROL_CHANNEL, MSG_BYEBYE_REQUEST, ByteBuffer.allocate(4).putInt(reason).array());
    }

    @Implementation
    protected void nativeSendByeByeResponse() {
        send(CONTROL_CHANNEL, MSG_BYEBYE_RESPONSE, new byte[0]);
    }

    /** Queues one frame for the writer thread. */
    void send(int channel, int type, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(6 + payload.length);
        frame.put((byte) channel).put((byte) 0).putShort((short) (payload.length + 2)).putShort((short) type).put(payload);
        outgoing.add(frame.array());
    }
}
