package app.carplay.link;

import com.example.autoservice.carplay.CarplayService;
import com.example.autoservice.myApplication;

import app.device.UpdateHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Network session: the authentication server sends the certificate of a device with a network
 * licence. Made in a field initializer of the service, so the constructor touches no Context.
 */
public class NetworkMfiAuthenticator extends MfiAuthenticator {
    public final CarplayService service;
    public final CarplayService.ServiceHandler handler;
    public volatile Socket socket;

    public NetworkMfiAuthenticator(CarplayService service, CarplayService.ServiceHandler handler) {
        this.service = service;
        this.handler = handler;
    }

    // the authentication server; the system property points it at another host
    public static String authServer() {
        return System.getProperty("mfi.server", "127.0.0.1:8092");
    }

    public void startReader() {
        release();
        // a new session starts without the certificate of an earlier one
        certificate = null;
        new Thread("NetworkMfiAuthenticator") {
            @Override
            public void run() {
                String[] hostPort = authServer().split(":");
                try {
                    Socket s = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
                    socket = s;
                    OutputStream os = s.getOutputStream();
                    os.write((UpdateHelper.getUserId() + "\n").getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    int len = in.readInt();
                    if (len <= 0) {
                        myApplication.appendLog("network MFi: refused by the server");
                        return;
                    }
                    byte[] cert = new byte[len];
                    in.readFully(cert);
                    certificate = cert;
                    // the readiness check stops retrying once it found the session not ready
                    handler.sendEmptyMessage(6);
                } catch (IOException | RuntimeException e) {
                    myApplication.appendLog("network MFi: no certificate, " + e);
                }
            }
        }.start();
    }

    @Override
    public void keepAlive() {
        Socket s = socket;
        if (s == null) return;
        try {
            s.getOutputStream().write('\n');
        } catch (IOException e) {
            myApplication.appendLog("network MFi: " + e);
        }
    }

    /**
     * Closes the connection; safe to repeat. The certificate stays for the running core.
     */
    public void release() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }
}
