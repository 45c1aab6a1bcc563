// Stand-in for an Android Auto phone, under Robolectric. It is bonded and connected over Bluetooth (Robolectric's
// shadows), connects to the head unit's RFCOMM server and does the phone's side of the Wi-Fi discovery with the
// project's WifiDiscoveryProtos messages (2-byte length, 2-byte type): version request -> version response, start
// request -> info request, info response -> TCP connection. The TCP connection goes to this machine's loopback at the
// start request's port (system property aa.phone.host overrides the host); its frames are those of ShadowGalReceiver.
package app.transport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.google.android.projection.proto.WifiDiscoveryProtos;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AndroidAutoPhone {
    public final BluetoothDevice device;
    public WifiDiscoveryProtos.WifiVersionRequest versionRequest;
    public WifiDiscoveryProtos.WifiStartRequest startRequest;
    public WifiDiscoveryProtos.WifiInfoResponse infoResponse;
    private OutputStream btOut;
    private DataInputStream btIn;
    private Socket tcp;
    /** Frames the head unit sent over TCP, whole (header included). */
    public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /** Set once the head unit closed the TCP connection. */
    public volatile boolean tcpClosed;

    public AndroidAutoPhone(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Connects to the head unit's RFCOMM server socket once it listens. */
    public void connectBluetooth(BluetoothServerSocket server) throws IOException {
        BluetoothSocket socket = shadowOf(server).deviceConnected(device);
        socket.connect();
        btOut = shadowOf(socket).getInputStreamFeeder();
        btIn = new DataInputStream(shadowOf(socket).getOutputStreamSink());
    }

    /** Answers the head unit's discovery messages until its info response has arrived. */
    public void discover() throws IOException {
        while (infoResponse == null) {
            int length = btIn.readUnsignedShort();
            int type = btIn.readUnsignedShort();
            byte[] payload = new byte[length];
            btIn.readFully(payload);
            if (type == 4) {
                versionRequest = WifiDiscoveryProtos.WifiVersionRequest.parseFrom(payload);
                sendBluetooth(5, WifiDiscoveryProtos.WifiVersionResponse.newBuilder()
                        .setVersionStatus(WifiDiscoveryProtos.MessageStatus.STATUS_SUCCESS).build().toByteArray());
            } else if (type == 1) {
                startRequest = WifiDiscoveryProtos.WifiStartRequest.parseFrom(payload);
                sendBluetooth(2, WifiDiscoveryProtos.WifiInfoRequest.getDefaultInstance().toByteArray());
            } else if (type == 3) {
                infoResponse = WifiDiscoveryProtos.WifiInfoResponse.parseFrom(payload);
            }
        }
    }

    public void sendBluetooth(int type, byte[] payload) throws IOException {
        btOut.write(ByteBuffer.allocate(4 + payload.length)
                .putShort((short) payload.length).putShort((short) type).put(payload).array());
        btOut.flush();
    }

    /** Joins the head unit's access point (nothing to do here) and connects to its TCP server. */
    public void connectTcp() throws IOException {
        tcp = new Socket(System.getProperty("aa.phone.host", "127.0.0.1"), startRequest.getPort());
        InputStream in = tcp.getInputStream();
        Thread reader = new Thread("phone reader") {
            @Override
            public void run() {
                DataInputStream data = new DataInputStream(in);
                try {
                    while (true) {
                        byte[] header = new byte[4];
                        data.readFully(header);
                        int length = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
                        byte[] frame = new byte[4 + length];
                        System.arraycopy(header, 0, frame, 0, 4);
                        data.readFully(frame, 4, length);
                        frames.add(frame);
                    }
                } catch (IOException e) {
                    tcpClosed = true;
                }
            }
        };
        reader.start();
    }

    /** Sends one frame: channel, message type and payload. */
    public void send(int channel, int type, byte[] payload) throws IOException {
        tcp.getOutputStream().write(ByteBuffer.allocate(6 + payload.length).put((byte) channel).put((byte) 0)
                .putShort((short) (payload.length + 2)).putShort((short) type).put(payload).array());
    }

    /** The next frame of the given channel and type the head unit sent, or null after 5 s. */
    public byte[] receive(int channel, int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (byte[] f = frames.poll(5, TimeUnit.SECONDS); f != null; f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
            if ((f[0] & 0xff) == channel && (((f[4] & 0xff) << 8) | (f[5] & 0xff)) == type) {
                return f;
            }
        }
        return null;
    }

    /**
     * Hangs up Bluetooth: the head unit's pending read ends. (Robolectric's BluetoothSocket.close on the head unit's
     * side does not end it, as a real socket's does.)
     */
    public void closeBluetooth() throws IOException {
        if (btOut != null) {
            btOut.close();
        }
    }

    /** Hangs up Bluetooth and TCP. */
    public void close() throws IOException {
        closeBluetooth();
        if (tcp != null) {
            tcp.close();
        }
    }
}
