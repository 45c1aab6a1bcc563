package com.google.android.projection.protocol;

import java.io.IOException;

/**
 * A byte channel to the phone, read by the reader thread and written by the writer thread.
 */
public abstract class Transport implements ConnectionConfigurationCallbacks {

    public enum StopReason {
        PING_TIMEOUT,
        CONNECTION_TERMINATED,
        CONNECTION_ERROR,
        MD_BYEBYE,
        HU_BYEBYE
    }

    public abstract int read(byte[] buf, int offset, int length) throws IOException;

    public abstract void write(byte[] buf, int offset, int length) throws IOException;

    public abstract void stopTransport(StopReason stopReason);
}
