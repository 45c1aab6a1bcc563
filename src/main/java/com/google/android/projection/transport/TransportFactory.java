package com.google.android.projection.transport;

import android.content.Context;
import android.os.Parcelable;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Factory for the {@link Transport} implementation.
 */
public class TransportFactory {
    private static final String TAG = "AHU.TRANSPORT_FACTORY";

    /**
     * Returned by delegates whose disconnect is reported another way, such as a detach broadcast;
     * interrupting it does nothing and does not invoke onDisconnected.
     */
    public static final FactoryHandle DO_NOTHING_HANDLE = new FactoryHandle() {
        @Override
        public void interrupt() { }
    };

    private static final boolean TCP_NO_DELAY_ON = true;

    /**
     * 10000 ms, a 10 second SO_TIMEOUT on each accepted TCP connection.
     */
    private static final int READ_TIMEOUT_IN_MILLIS = 10000;

    /**
     * 1 << 16 = 65536 bytes.
     */
    private static final int RECEIVE_SOCKET_BUFFER_SIZE = 1 << 16;

    /**
     * Callback that will be invoked when a connection is started or ended.
     */
    public interface Callback {
        /**
         * Invoked when a transport is successfully established.
         *
         * @param transport - a {@link Transport} instance that is usable immediately.
         */
        void onConnected(Transport transport);

        /**
         * Invoked when a transport is shut down.
         */
        void onDisconnected();
    }

    /**
     * Builder for {@link TransportFactory} objects.
     */
    public static class Builder {

        private ServerSocketProvider mServerSocketProvider;
        private TcpConnectionSocketOptions mConnectionSocketOptions = new TcpConnectionSocketOptions();

        private Context mContext;

        public TransportFactory build() {
            // A Context is mandatory because both USB delegates register broadcast receivers on it
            // as soon as they are constructed.
            if (mContext == null) {
                throw new IllegalArgumentException("Context was not provided");
            }

            TransportFactory factory = new TransportFactory();

            // TCP is offered only when a provider was set. Order matters: open() asks the
            // delegates in list order, and TCP, which only takes a null handle, comes last.
            if (mServerSocketProvider != null) {
                factory.delegates = Arrays.asList(new UsbHostDelegate(mContext),
                        new UsbAccessoryDelegate(mContext),
                        new TcpDelegate(mServerSocketProvider, mConnectionSocketOptions));
            } else {
                factory.delegates = Arrays.asList(new UsbHostDelegate(mContext),
                        new UsbAccessoryDelegate(mContext));
            }
            return factory;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setServerSocketProvider(ServerSocketProvider serverSocketProvider) {
            mServerSocketProvider = serverSocketProvider;
            return this;
        }

        public Builder setTcpConnectionSocketOptions(
                TcpConnectionSocketOptions connectionSocketOptions) {
            // The options object is held by reference and its fields are read for every accepted
            // connection, so later field changes still apply.
            mConnectionSocketOptions = connectionSocketOptions;
            return this;
        }
    }

    /**
     * Class representing socket settings that will be applied to all established TCP connections.
     */
    public static class TcpConnectionSocketOptions {
        // SO_TIMEOUT
        public int readTimeoutInMillis = READ_TIMEOUT_IN_MILLIS;

        // SO_RCVBUF
        public int readSocketBufferSize = RECEIVE_SOCKET_BUFFER_SIZE;

        // TCP_NODELAY
        public boolean enableSendNoDelay = TCP_NO_DELAY_ON;
    }

    /** A delegate which is responsible for certain type of device input. */
    public interface TransportFactoryDelegate {
        /**
         * Tries to open a transport for the specified device handle, or waits for an incoming
         * connection if it is null.
         *
         * @param deviceHandle - a Parcelable identifying an endpoint from which connection will
         *                     be opened. Can be null if no transport is known before opening.
         * @param callback - callback to be notified on connection being successful or lost.
         * @return a nullable FactoryHandle. Returns `null` if input can't be handled.
         */
        FactoryHandle tryOpen(Parcelable deviceHandle, Callback callback) throws IOException;

        /** Release any resources used by the delegate. */
        void shutdown();
    }

    /** Handle returned by {@link #open(Parcelable, Callback)}. */
    public interface FactoryHandle {
        /** Begin shutting down underlying transport operation.
         * {@link Callback#onDisconnected()} should be invoked at that moment or as soon as
         * possible.
         */
        void interrupt() throws InterruptedException;
    }

    /**
     * Starts true because the delegates exist from construction; the first shutdown clears it so
     * later calls are no-ops.
     */
    private boolean mIsInitialized = true;
    private List<TransportFactoryDelegate> delegates;

    private TransportFactory() {
    }

    /**
     * Initializes a new instance of {@link Builder}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tries to open a transport for the specified device handle, or waits for an incoming
     * connection if it is null.
     *
     * @param deviceHandle - a Parcelable identifying an endpoint from which connection will be
     *                     opened. Can be null if no transport is known before opening.
     * @param callback - callback to be notified on connection being successful or lost.
     * @return a nullable FactoryHandle. Returns `null` if input can't be handled.
     */
    public FactoryHandle open(Parcelable deviceHandle,
            final Callback callback) throws IOException {
        Log.d(TAG, "Starting...");
        // The first delegate returning a non-null handle wins and the rest are not asked. An
        // IOException from one delegate ends the search and propagates to the caller.
        for (TransportFactoryDelegate delegate : delegates) {
            FactoryHandle connection = delegate.tryOpen(deviceHandle, callback);
            if (connection == null) {
                continue;
            }
            Log.d(TAG, "Start sequence finished.");
            return connection;
        }
        Log.w(TAG, "Unable to handle " + deviceHandle);
        // No delegate accepted the handle, and none of them invoked the callback.
        return null;
    }

    /**
     * Shuts down all delegates; only the first call has an effect.
     */
    public void shutdown() {
        if (mIsInitialized) {
            Log.d(TAG, "Shutting down...");
            mIsInitialized = false;
            // Each delegate is shut down once; for the USB delegates this unregisters their detach
            // receivers.
            for (TransportFactoryDelegate delegate : delegates) {
                delegate.shutdown();
            }
            Log.d(TAG, "Shutdown completed.");
        }
    }
}
