package com.google.android.projection.transport;

import android.os.Parcelable;

import com.google.android.projection.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * An instance of {@link TransportFactory.TransportFactoryDelegate} that will process TCP input.
 * It needs a {@link ServerSocketProvider} to be provided to it. The delivered connections will be
 * configured according to the provided {@link TransportFactory.TcpConnectionSocketOptions}.
 */
class TcpDelegate implements TransportFactory.TransportFactoryDelegate {
    private static final String TAG = "AHU.TCP_CONNECTION";
    /**
     * Bounds each accept() wait so the server thread rechecks its interrupt flag at least once per
     * second; interrupting a thread does not unblock a java.net accept().
     */
    private static final int SOCKET_ACCEPT_TIMEOUT_MILLIS = 1000;
    private final ServerSocketProvider mServerSocketProvider;
    private final TransportFactory.TcpConnectionSocketOptions mConnectionSocketOptions;
    private ServerSocket mServerSocket;

    public TcpDelegate(ServerSocketProvider serverSocketProvider,
                       TransportFactory.TcpConnectionSocketOptions connectionSocketOptions) {
        mServerSocketProvider = serverSocketProvider;
        mConnectionSocketOptions = connectionSocketOptions;
    }

    /**
     * A zero or negative timeout or buffer size, or a false no-delay flag, leaves the socket's own
     * default in place.
     */
    private void applySocketOptions(Socket socket) throws SocketException {
        if (mConnectionSocketOptions.readTimeoutInMillis > 0) {
            Log.d(TAG, "Set read timeout " + mConnectionSocketOptions.readTimeoutInMillis);
            socket.setSoTimeout(mConnectionSocketOptions.readTimeoutInMillis);
        }

        if (mConnectionSocketOptions.readSocketBufferSize > 0) {
            Log.d(TAG, "Set receive buffer size " + mConnectionSocketOptions.readSocketBufferSize);
            socket.setReceiveBufferSize(mConnectionSocketOptions.readSocketBufferSize);
        }

        if (mConnectionSocketOptions.enableSendNoDelay) {
            Log.d(TAG, "Enable tcp no delay");
            socket.setTcpNoDelay(mConnectionSocketOptions.enableSendNoDelay);
        }
    }

    @Override
    public TransportFactory.FactoryHandle tryOpen(Parcelable device, final TransportFactory.Callback callback)
            throws SocketException {
        // Only a null handle, meaning wait for an incoming connection, is taken here; any concrete
        // device is left to the USB delegates.
        if (device != null) {
            return null;
        }

        // The provider's socket is fetched once and reused by later calls until shutdown clears
        // the field and hands it back; the accept timeout is set only on that first fetch.
        if (mServerSocket == null) {
            mServerSocket = mServerSocketProvider.getServerSocket();
            if (mServerSocket == null) {
                throw new SocketException("No server socket to listen on");
            }
            mServerSocket.setSoTimeout(SOCKET_ACCEPT_TIMEOUT_MILLIS);
        }

        Thread serverThread = new Thread("TCP server") {
            @Override
            public void run() {
                Log.i(TAG, "Listening on: " + mServerSocket);

                while (true) {
                    try {
                        ServerSocket server = mServerSocket;
                        // Cleared by shutdown: the wait ends as after an interrupt.
                        if (server == null) {
                            break;
                        }
                        Socket socket = server.accept();
                        applySocketOptions(socket);
                        StreamTransport transport = new StreamTransport(socket.getInputStream(), socket.getOutputStream());
                        callback.onConnected(transport);
                        // One accepted connection ends the thread, and onDisconnected is not
                        // called on this path.
                        return;
                    } catch (SocketTimeoutException e) {
                        // A timeout with the interrupt flag still clear loops back to accept
                        // again.
                        if (!isInterrupted()) {
                            Log.d(TAG, "Socket accept timed out; retrying");

                            continue;
                        }

                        break;
                    } catch (IOException e) {
                        // Errors that follow an interrupt are expected and are not logged as
                        // failures.
                        if (!isInterrupted()) {
                            Log.e(TAG, "Can't listen to socket: " + e);
                        }

                        break;
                    }
                }

                // Reached after an interrupt, a shutdown or an accept error, so the callback always
                // hears back when no connection was made.
                callback.onDisconnected();
            }
        };
        serverThread.start();

        return new TransportFactory.FactoryHandle() {
            @Override
            public void interrupt() throws InterruptedException {
                serverThread.interrupt();
                // Blocks until the server thread exits, which can take up to one accept timeout.
                serverThread.join();
            }
        };
    }

    @Override
    public void shutdown() {
        if (mServerSocket != null) {
            mServerSocketProvider.invalidateSocket();
        }
        mServerSocket = null;
    }
}
