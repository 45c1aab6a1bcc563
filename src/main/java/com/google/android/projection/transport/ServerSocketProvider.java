package com.google.android.projection.transport;

import java.net.ServerSocket;

/**
 * Interface for creating and supplying a configured {@link java.net.ServerSocket}.
 * Pass to {@link TransportFactory.Builder#setServerSocketProvider(ServerSocketProvider)} to enable
 * TCP transport serving.
 */
public interface ServerSocketProvider {
    /**
     * Provides a configured ServerSocket.
     *
     * @return a listening ServerSocket
     */
    ServerSocket getServerSocket();

    /**
     * Called when the ServerSocket is no longer in use.
     */
    void invalidateSocket();
}
