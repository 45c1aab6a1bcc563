/*
 * Reads exactly the requested number of bytes from a raw source that may return short counts. The
 * part of a request beyond the last minBufferLength bytes is read straight into the caller's
 * array; the rest is read in chunks of up to minBufferLength into an internal array, and any
 * surplus is handed out first on the next call.
 */
package com.google.android.projection.common;

import java.io.IOException;

/**
 * 读取数据
 */
public class UsbInputReader {
    /**
     * Returns the count read; the loops below retry on zero and throw on a negative count.
     */
    public interface RawUsbInputReader {
        int read(byte[] data, int offset, int length) throws IOException;
    }

    /**
     * Holds carried-over bytes between fragBufferStartPosition and fragBufferEndPosition; twice
     * minBufferLength is enough because a chunk read starts only while fewer than minBufferLength
     * bytes are held.
     */
    private final byte[] bufferFragment;
    private int fragBufferEndPosition = 0;
    private int fragBufferStartPosition = 0;
    private final RawUsbInputReader usbInputReader;
    private final int minBufferLength;

    public UsbInputReader(RawUsbInputReader usbInputReader, int minBufferLength) {
        this.usbInputReader = usbInputReader;
        this.minBufferLength = minBufferLength;
        this.bufferFragment = new byte[(minBufferLength * 2)];
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        int remaining;
        int position;
        int bufferedBytes = this.fragBufferEndPosition - this.fragBufferStartPosition;
        if (bufferedBytes > 0) {
            System.arraycopy(this.bufferFragment, this.fragBufferStartPosition, buffer, off, Math.min(len, bufferedBytes));
            // Carried-over bytes cover the whole request, so only the start index moves.
            if (bufferedBytes >= len) {
                this.fragBufferStartPosition += len;
                return len;
            }
            remaining = len - bufferedBytes;
            position = bufferedBytes + off;
        } else {
            remaining = len;
            position = off;
        }
        // Any carried-over bytes were all copied above, so the fragment array restarts at index 0.
        this.fragBufferEndPosition = 0;
        this.fragBufferStartPosition = 0;
        Thread thisThread = Thread.currentThread();
        // Large reads go straight into the caller's buffer
        while (remaining > this.minBufferLength) {
            if (thisThread.isInterrupted()) {
                throw new IOException("interrupted");
            }
            int bytesRead = this.usbInputReader.read(buffer, position, remaining);
            if (bytesRead > 0) {
                position += bytesRead;
                remaining -= bytesRead;
            } else if (bytesRead < 0) {
                throw new IOException("read failed " + bytesRead);
            }
        }
        // The tail is read in whole chunks into the fragment buffer; any excess is kept for the next call
        while (remaining > this.fragBufferEndPosition) {
            if (thisThread.isInterrupted()) {
                throw new IOException("interrupted");
            }
            int bytesRead = this.usbInputReader.read(this.bufferFragment, this.fragBufferEndPosition, this.minBufferLength);
            if (bytesRead > 0) {
                this.fragBufferEndPosition += bytesRead;
            } else if (bytesRead < 0) {
                throw new IOException("read failed " + bytesRead);
            }
        }
        System.arraycopy(this.bufferFragment, 0, buffer, position, remaining);
        this.fragBufferStartPosition += remaining;
        return len;
    }
}
