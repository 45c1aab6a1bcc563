/*
 * Runs a background Bluetooth RFCOMM listener that bootstraps a wireless projection session for
 * the service. start2 sets running and launches ServerThread; while running, the thread waits
 * until the service reports a connected device, listens on serviceUuid, and for each accepted
 * socket opens the TCP transport on port 9527, records the host IPv4 address and MAC, sends a
 * framed WifiVersionRequest through sendMessage and feeds received chunks to channel. Profile
 * proxies reach a2dpProxy and hfpProxy through proxyListener and are used to reconnect the device
 * after an accept failure. stop clears running, closes the sockets and joins the thread.
 */
package app.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;
import android.util.Log;

import com.example.autoservice.MainActivity;
import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.myApplication;
import com.google.android.projection.proto.Common;
import com.google.android.projection.proto.WifiDiscoveryProtos;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.transport.TransportFactory;

import app.dialog.ApDefaults;
import android.fxbridge.ConnectionBridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class WirelessBootstrap {

    /**
     * hostIp and hostMac are static, so every instance shares them; they keep their static-block
     * values until the server thread finds an up, non-loopback interface with an IPv4 address.
     */
    public static String hostIp;
    public static String hostMac;
    public final AndroidAutoService service;
    /**
     * Set by start2 and cleared by stop with getAndSet, so only the first of repeated calls acts;
     * both server loops and the reconnect wait check it to end.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The RFCOMM service record is registered under this UUID, so the remote device must connect
     * with the same value.
     */
    public static final UUID serviceUuid = UUID.fromString("4de17a00-52cb-11e6-bdf4-0800200c9a66");

    /**
     * Rebuilt from ApDefaults on every accepted Bluetooth session.
     */
    public WifiConfiguration softApConfig;
    public ServerThread serverThread;
    public String remoteName = "";
    /**
     * Written by proxyListener on the profile callback thread and read by the server thread, hence
     * atomic references; both are null until the matching proxy connects and after the thread
     * exits.
     */
    public final AtomicReference<BluetoothProfile> a2dpProxy = new AtomicReference<>();
    public final AtomicReference<BluetoothProfile> hfpProxy = new AtomicReference<>();
    /**
     * Frames outgoing requests and parses incoming bytes; it gets this instance at construction.
     */
    public final WifiDiscoveryHandler channel = new WifiDiscoveryHandler(this);

    static {
        hostIp = "";
        hostMac = "ff:ff:ff:ff:ff:ff";
    }

    public WirelessBootstrap(AndroidAutoService service) {
        this.service = service;
    }

    /**
     * socket, outputStream and serverSocket are public so that stop and sendMessage, running on
     * other threads, can close or write to them.
     */
    public class ServerThread extends Thread {
        public BluetoothSocket socket = null;
        public OutputStream outputStream;
        public BluetoothServerSocket serverSocket;

        ServerThread() {
        }

        public void run() {
            Log.i("AndroidAutoService", "BluetoothServerSocket thread begin....");
            myApplication.appendLog("BluetoothServerSocket thread begin...");
            boolean hasSocketException;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Polls every 600 ms until the platform returns a default adapter.
            while (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
                SystemClock.sleep(600);
            }
            // checks up to 10 times whether the adapter is STATE_ON
            for (int i = 0; i < 10 && BluetoothAdapter.STATE_ON != adapter.getState(); i++) {
            }
            Log.i("AndroidAutoService", "Bluetooth adapter available.");
            myApplication.appendLog("Bluetooth adapter available...");
            Context c = service.getApplicationContext();
            hasSocketException = false;
            // Proxy requests are asynchronous: the results arrive later through proxyListener,
            // which stores them in a2dpProxy and hfpProxy.
            BluetoothAdapter proxyAdapter = BluetoothAdapter.getDefaultAdapter();
            if (proxyAdapter != null) {
                proxyAdapter.getProfileProxy(c, proxyListener, BluetoothProfile.A2DP_SINK);
                proxyAdapter.getProfileProxy(c, proxyListener, BluetoothProfile.HEADSET_CLIENT);
            }
            while (running.get()) {
                long sleep;
                // With no connected device reported by the service, the thread waits 1 s and
                // checks again.
                if (service.findConnectedDevice() == null) {
                    sleep = 1000L;
                } else {
                    Log.d("AndroidAutoService", "create Bluetooth server socket");
                    try {
                        // Registers an RFCOMM service record under the name and serviceUuid; if
                        // that throws, the field is set to null and the outer loop retries after
                        // 500 ms.
                        this.serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("AndroidAuto", serviceUuid);
					} catch (IOException socketEx) {
                        Log.e("AndroidAutoService", "create sever socket failed!");
                        this.serverSocket = null;
                    }
                    if (this.serverSocket == null) {
                        sleep = 500;
                    } else {
                        // A shared UI status field; it gets one symbol while listening and another
                        // once a socket is accepted.
                        MainActivity.bluetoothStatus = "●";

                        // Each pass accepts one connection and runs one session; when the
                        // session's read loop ends, control returns here and accepts again on the
                        // same server socket.
                        while (running.get()) {
                            try {
                                Log.d("AndroidAutoService", "BluetoothServerSocket accept begin");
								myApplication.appendLog("    ********** BluetoothServerSocket accept begin   *********");
                                // The 5000 ms timeout ends in an IOException when no device
                                // connects, as does closing serverSocket from stop, so both paths
                                // set hasSocketException and leave the accept loop.
                                socket = serverSocket.accept(5000);
                            } catch (IOException ex) {
                                Log.e("AndroidAutoService", "accept socket failed, IOException");
                                hasSocketException = true;
                                break;
                            }
                            if (socket == null) {
                                Log.e("AndroidAutoService", "accept socket failed");
                                break;
                            }
                            BluetoothDevice remoteDev = socket.getRemoteDevice();
                            remoteName = remoteDev.getName();

                            try {
                                // sendMessage writes to this stream, so it must be set before the
                                // version request below; if it can't be obtained, the socket is
                                // closed and the loop returns to accept.
                                outputStream = socket.getOutputStream();
							}
							catch (IOException e) {
                                Log.e("AndroidAutoService", e.getMessage());
                                try {
                                    socket.close();
								}
								catch (IOException closeEx) {
                                }
                                continue;
                            }

                            Log.d("AndroidAutoService", "Socket accept success, name:[" + remoteName + "], addr:" + remoteDev.getAddress());
							myApplication.appendLog("   ******  Bluetooth socket connected   *********");
                            MainActivity.bluetoothStatus = "✓";

                            Log.i("AndroidAutoService", "Starting in tcpServer mode");
                            // Asks the service to handle MSG_CALL_ON after 100 ms.
                            service.sendMessageDelayed(AndroidAutoService.MSG_CALL_ON, 100);
                            // The TCP server socket is created once and kept on the service; if
                            // the constructor throws, the field stays null and the next accepted
                            // session tries again.
                            if (service.serverSocket == null) {
                                try {
                                    service.serverSocket = new ServerSocket(9527);
                                    service.serverSocket.setReuseAddress(true);
                                    service.serverSocket.setReceiveBufferSize(16000);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.i("AndroidAutoService", e.getMessage());
									myApplication.appendLog("startTcpServerMode IOException:" + e.getMessage());
                                }
                            }
                            // Any earlier transport is stopped with HU_BYEBYE and dropped first,
                            // so the service holds at most one transport at a time.
                            if (service.transport != null) {
                                service.transport.stopTransport(Transport.StopReason.HU_BYEBYE);
                                service.transport = null;
                            }
                            TransportFactory factory = TransportFactory.builder()
                                .setServerSocketProvider(new TransportSocketProvider(service))
                                .setContext(service)
                                .build();
                            // A previous attempt to establish the transport is interrupted before
                            // its handle is replaced, so two attempts don't run at once.
                            if (service.transportHandle != null) {
                                try {
                                    service.transportHandle.interrupt();
                                } catch (Exception e) {
                                    Log.w("AndroidAutoService", "Failed to interrupt previous attempt to establish Transport", e);
                                }
                            }
                            try {
                                // The new handle is stored on the service so the next session can
                                // interrupt it; if open throws, the field keeps the previous
                                // handle.
                                service.transportHandle = factory.open(null, service.transportCallback);
                            } catch (IOException e) {
                                Log.e("AndroidAutoService", "Failed to start TCP server on port 9527", e);
								myApplication.appendLog("Failed to start TCP server on port 9527");
                            }
                            Log.i("AndroidAutoService", "Starting in TCP server mode on port 9527");
							myApplication.appendLog("Starting in TCP server mode::" + service.transportHandle);

							myApplication.addLog("Debug", "TCP server mode on port 9527::" + service.transportHandle, 1);

                            // collects all interface addresses; the last IPv4 address found wins
                            StringBuilder b = new StringBuilder(512);
                            try {
                                Iterator<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                                while (ifaces.hasNext()) {
                                    NetworkInterface networkInterface = ifaces.next();
                                    if (!networkInterface.isLoopback() && networkInterface.isUp()) {
                                        Iterator<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses()).iterator();
                                        while (true) {
                                            if (!addrs.hasNext()) {
                                                break;
                                            }
                                            InetAddress inetAddress = addrs.next();
                                            // Each logged entry has the form
                                            // [name,displayName,address].
                                            b.append('[').append(networkInterface.getName()).append(',').append(networkInterface.getDisplayName()).append(',').append(inetAddress.getHostAddress()).append(']');
                                            if (inetAddress instanceof Inet4Address) {
                                                hostIp = inetAddress.getHostAddress();
                                                byte[] mac_arr = networkInterface.getHardwareAddress();
                                                if (mac_arr != null) {
                                                    hostMac = formatMac(mac_arr);
                                                }
                                                // This break stops at the first IPv4 address of an
                                                // interface, so later addresses on that interface
                                                // are not logged; a later interface with IPv4
                                                // overwrites hostIp, and hostMac only when it
                                                // reports a hardware address. For example, wlan0
                                                // with an IPv6 then an IPv4 address logs both
                                                // entries and sets hostIp to the IPv4 one.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
							catch (SocketException ex) {
                                Log.e("AndroidAutoService", ex.toString());
                            }
                            Log.d("AndroidAutoService", "NetworkInterface::" + b.toString());
                            Log.i("AndroidAutoService", "get iface info: ip address=" + hostIp);
							myApplication.addLog("Debug", "NetworkInterface::" + b.toString(), 1);
							myApplication.appendLog("NetworkInterface::" + b.toString());
							myApplication.appendLog("get iface info: ip address=" + hostIp);

                            // A fresh soft AP configuration is built from ApDefaults for each
                            // session; the log below prints the SSID and masks the key as ***.
                            WifiConfiguration config = new WifiConfiguration();
                            config.SSID = ApDefaults.apSsid;
                            config.preSharedKey = ApDefaults.apPassword;
                            softApConfig = config;
                            myApplication.appendLog("soft ap config:" + softApConfig.SSID + ",***");

                            Log.d("AndroidAutoService", "sendWifiVersionRequest");
                            // Fixed vehicle identity sent with the request; the head unit fields
                            // are empty strings.
                            Common.HeadUnitInfo headunitInfo = Common.HeadUnitInfo.newBuilder()
                                .setMake("examplemake")
                                .setModel("EXM")
                                .setYear("2022")
                                .setVehicleId("ex0001")
                                .setHeadUnitMake("")
                                .setHeadUnitModel("")
                                .setHeadUnitSoftwareBuild("")
                                .setHeadUnitSoftwareVersion("")
                                .build();
                            // channel.frame wraps the serialized request with the Bluetooth
                            // version-request message type, and the result is written to the
                            // RFCOMM socket by sendMessage.
                            byte[] bytes = channel.frame(WifiDiscoveryProtos.WifiVersionRequest.newBuilder()
                                .setMajorVersion(1)
                                .setMinorVersion(6)
                                .setSupportedWifiChannelType(WifiDiscoveryProtos.WifiChannelType.CHANNELS_5GHZ_ONLY)
                                .addSupportedWifiChannels(5745)
                                .setHeadunitInfo(headunitInfo)
                                .build().toByteArray(), WifiDiscoveryProtos.WifiMessageType.MESSAGE_WIFI_VERSION_REQUEST_BT_VALUE);
                            sendMessage(bytes);
                            try {
                                // This outer catch covers getInputStream failing; the session then
                                // ends as if the read loop had broken.
                                InputStream in = socket.getInputStream();
                                byte[] data = new byte[512];
                                Log.i("AndroidAutoService", "socket.isConnected(): " + socket.isConnected() + ", inputStream=" + in);
                                // Reads at most 512 bytes at a time. Each chunk is copied to an
                                // array of its exact length. Chunks follow stream boundaries
                                // rather than message boundaries, so handleMessage can get part of
                                // a message or several at once. Counts of zero or less are not
                                // forwarded; end of stream (-1) ends the session.
                                while (socket.isConnected() && in != null) {
                                    try {
                                        int num = in.read(data);
                                        if (num < 0) {
                                            // End of stream: the peer closed its side. As below,
                                            // closing the stream ends this session.
                                            in.close();
                                            break;
                                        }
                                        if (num > 0) {
                                            byte[] received = new byte[num];
                                            System.arraycopy(data, 0, received, 0, num);
                                            Log.i("AndroidAutoService", "read: " + num + ", bytes=" + Arrays.toString(received));
                                            channel.handleMessage(received);
                                        }

                                    } catch (IOException e) {
                                        // On a read error the stream is closed and the loop left,
                                        // whether or not the close succeeds.
                                        Log.e("AndroidAutoService", "IOException::" + e.toString());

                                        try {
                                            in.close();
                                            break;
                                        }
                                        catch (IOException closeEx) {
                                            Log.e("AndroidAutoService", closeEx.toString());
                                            break;
                                        }
                                    }

                                }
                            } catch (IOException e) {
                                Log.e("AndroidAutoService", e.getMessage());
                            }
                            // From here the accept loop continues and waits for the next
                            // connection on the same server socket.
                            Log.d("AndroidAutoService", "Bluetooth socket read break.");
                        }

                        // Reached only after the accept loop ends, through an accept failure, a
                        // null socket or running turning false; closing both sockets lets the next
                        // outer pass register a fresh server socket.
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                            if (serverSocket != null) {
                                serverSocket.close();
                            }
                        } catch (IOException e) {
                            Log.e("AndroidAutoService", "Could not close accept socket");
                        }
                        // after an accept failure, drop and re-establish the profile connections of the connected device
                        if (hasSocketException) {
                            // Takes the first bonded device that ConnectionBridge reports as
                            // connected and drops both its A2DP sink and headset client
                            // connections through the stored proxies.
                            Iterator<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();
                            BluetoothDevice device = null;
                            while (true) {
                                if (!bonded.hasNext()) {
                                    break;
                                }
                                BluetoothDevice dev = bonded.next();
                                Log.d("AndroidAutoService", "Reconnect device:" + dev + ", connect=" + ConnectionBridge.isDeviceConnected(dev));
                                if (ConnectionBridge.isDeviceConnected(dev)) {
                                    device = dev;
                                    ConnectionBridge.disconnectProfile(BluetoothProfile.A2DP_SINK, a2dpProxy.get(), device);
                                    ConnectionBridge.disconnectProfile(BluetoothProfile.HEADSET_CLIENT, hfpProxy.get(), device);
                                    break;
                                }
                            }
                            // Waits up to 10 × 150 ms = 1.5 s for the device to report
                            // disconnected, then continues either way.
                            if (device != null) {
                                int max = 0;
                                while (true) {
                                    if (max >= 10) {
                                        break;
                                    } else if (!ConnectionBridge.isDeviceConnected(device)) {
                                        break;
                                    } else {
                                        SystemClock.sleep(150);
                                        max++;
                                    }
                                }
                                boolean result = ConnectionBridge.isDeviceConnected(device);
                                Log.d("AndroidAutoService", "Reconnect(dis):: connect=" + result);
								myApplication.appendLog("Reconnect(dis):: device:" + device.getName());
                                // Only the headset client profile is reconnected explicitly here.
                                ConnectionBridge.connectProfile(BluetoothProfile.HEADSET_CLIENT, hfpProxy.get(), device);
                                // Waits 500 ms first and then polls every 200 ms; the loop ends
                                // only when the device reports connected or running turns false,
                                // which stop provides.
                                long reconnectSleep = 500;
                                while (true) {
                                    SystemClock.sleep(reconnectSleep);
                                    if (running.get()) {
                                        if (ConnectionBridge.isDeviceConnected(device)) {
                                            break;
                                        }
                                        reconnectSleep = 200;
                                    } else {
                                        break;
                                    }
                                }
                                boolean connectedAfter = ConnectionBridge.isDeviceConnected(device);
                                Log.d("AndroidAutoService", "Reconnect(conn):: connect=" + connectedAfter);
								myApplication.appendLog("Reconnect(conn):: connect=" + ConnectionBridge.isDeviceConnected(device));
                            }
                        }
                        // Restarts the outer loop without the sleep below, so the next server
                        // socket is created at once if a device is still connected.
                        continue;
                    }
                }
                // Only the no-device (1000 ms) and no-server-socket (500 ms) paths reach this
                // sleep.
                SystemClock.sleep(sleep);
            }

        Log.i("AndroidAutoService", "BluetoothServerSocket thread exit....");
        BluetoothAdapter exitAdapter = BluetoothAdapter.getDefaultAdapter();
        if (exitAdapter != null) {
            // getAndSet(null) empties the references while their proxies are released, so nothing
            // later in this class reads a closed proxy.
            BluetoothProfile p = a2dpProxy.getAndSet(null);
            if (p != null) {
                exitAdapter.closeProfileProxy(BluetoothProfile.A2DP_SINK, p);
            }
            exitAdapter.closeProfileProxy(BluetoothProfile.HEADSET_CLIENT, hfpProxy.getAndSet(null));
        }
    }
    }

    /**
     * Turns a byte array into colon-separated lowercase hex pairs; for example {0x0A, 0xFF, 0x01}
     * gives "0a:ff:01", and an empty array gives "".
     */
    public static String formatMac(byte[] mac) {

        StringBuffer mac_str = new StringBuffer(mac.length);

        int iMax = mac.length;
        for (int i = 0; i < iMax; i++) {

            // Masking with 255 turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "ff".
            String hex = String.format(Locale.US, "%02x", mac[i] & 255);
            mac_str.append(hex);

            // The colon goes only between bytes, so six bytes give 17 characters.
            if (i < iMax - 1)
                mac_str.append(":");
        }

        return String.valueOf(mac_str);
    }

    /**
     * Closing the sockets unblocks a pending accept or read, so the thread can see running is
     * false before join. join blocks the caller until the thread exits, including any profile
     * reconnect wait still in progress. Called on the server thread itself (a connect status read
     * by its loop), it skips the join; the thread then leaves on its own.
     */
    public void stop() {
        // requireNonNull relies on start2 having stored the thread before running was set.
        if (this.running.getAndSet(false)) {
            ServerThread thread = this.serverThread;
            Objects.requireNonNull(thread);
            try {
                if (thread.socket != null) {
                    thread.socket.close();
                }
                if (thread.serverSocket != null) {
                    thread.serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (thread != Thread.currentThread()) {
                    this.serverThread.join();
                }
                this.serverThread = null;

            } catch (InterruptedException e) {
                // An interrupted join is rethrown unchecked, and serverThread then still refers to
                // the old thread.
                throw new RuntimeException(e);
            }
        }
    }

    public void start2() {
        // getAndSet(true) lets only one call start a thread while running; serverThread is
        // assigned before start so sendMessage can find it as soon as the thread runs.
        if (!this.running.getAndSet(true)) {
            ServerThread thread = new ServerThread();
            this.serverThread = thread;
            thread.start();
        }

    }

    /**
     * Writes to the current server thread's output stream; after a write error the stream is set
     * to null.
     */
    public void sendMessage(byte[] msg) {
        ServerThread thread = this.serverThread;
        Objects.requireNonNull(thread);
        try {
            thread.outputStream.write(msg);
        } catch (IOException e) {
            thread.outputStream = null;
            Log.e("AndroidAutoService", e.toString());
        }
    }

    /**
     * Routes each profile's proxy into the matching atomic reference by profile constant, and
     * clears it when that profile's service disconnects; other profiles are ignored.
     */
    public final BluetoothProfile.ServiceListener proxyListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d("AndroidAutoService", "ProfileProxy connected profile=" + profile);
            if (profile == BluetoothProfile.A2DP_SINK) {
                a2dpProxy.set(proxy);
            }
            if (profile == BluetoothProfile.HEADSET_CLIENT) {
                hfpProxy.set(proxy);
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP_SINK) {
                a2dpProxy.set(null);
            }
            if (profile == BluetoothProfile.HEADSET_CLIENT) {
                hfpProxy.set(null);
            }
        }
    };
}
