/*
 * Adapts a pair of byte streams to the Transport API. Reads and writes pass straight to the
 * wrapped streams with no buffering or framing added. Stopping the transport closes both streams,
 * input first, whatever the stop reason.
 */
package com.google.android.projection.transport;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link Transport} implementation backed by an {@link InputStream} and {@link OutputStream}.
 */
public class StreamTransport extends Transport {

    private static final String TAG = "AHU.TRANSPORT";

    private final InputStream mInputStream;

    private final OutputStream mOutputStream;

    public StreamTransport(InputStream inputStream,
                           OutputStream outputStream) {

        mInputStream = inputStream;
        mOutputStream = outputStream;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        // Returns the stream's own result unchanged, so a short count, or -1 at end of stream,
        // reaches the caller as is.
        return mInputStream.read(buf, offset, length);
    }

    @Override
    public void stopTransport(Transport.StopReason stopReason) {

        try {
            // A close failure is logged as a warning rather than rethrown, because stopTransport
            // declares no exception.
            mInputStream.close();
            mOutputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close streams: " + e);
        }
    }

    @Override
    public void write(byte[] arr, int offset, int length) throws IOException {
        mOutputStream.write(arr, offset, length);
    }
}
