/*
 * Supplies the projection transport with the server socket held by an AndroidAutoService. The
 * socket is read from the service field on every call rather than cached here, and
 * invalidateSocket only logs.
 */
package app.transport;

import android.util.Log;

import com.example.autoservice.androidauto.AndroidAutoService;
import com.google.android.projection.transport.ServerSocketProvider;

import java.net.ServerSocket;

public class TransportSocketProvider implements ServerSocketProvider {
    public final AndroidAutoService service;

    public TransportSocketProvider(AndroidAutoService service) {
        this.service = service;
    }

    @Override
    public ServerSocket getServerSocket() {
        Log.i("AndroidAutoService", "mTransportFactory getServerSocket "+service.serverSocket);

        return service.serverSocket;
    }

    @Override
    public void invalidateSocket() {
        Log.i("AndroidAutoService", "invalidateSocket");
    }
}
