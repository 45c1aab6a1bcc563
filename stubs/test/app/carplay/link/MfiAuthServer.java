// Stand-in for the network MFi authentication server (not reachable here): a TCP server on 127.0.0.1 that reads the
// device id line NetworkMfiAuthenticator sends and, like every licence server stand-in, refuses (certificate
// length 0). It sets the system property "mfi.server", which points NetworkMfiAuthenticator at it.
package app.carplay.link;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class MfiAuthServer implements Closeable {
    private final ServerSocket server;
    /** The device id of the last request. */
    public volatile String lastDeviceId;

    public MfiAuthServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("mfi.server", "127.0.0.1:" + server.getLocalPort());
        Thread t = new Thread(this::serve, "MfiAuthServer");
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                lastDeviceId = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                new DataOutputStream(s.getOutputStream()).writeInt(0);
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        System.clearProperty("mfi.server");
    }
}
