/*
 * Runs the wireless-projection discovery exchange over a byte channel owned by WirelessBootstrap.
 * handleMessage splits each incoming frame into length, type and protobuf payload and dispatches
 * on the type. Some types produce a reply that frame prefixes with a header and
 * controller.sendMessage sends. An info request is answered with the soft AP SSID and password and
 * hostMac as the BSSID; a version response is answered with a start request for hostIp on port
 * 9527; a successful connect status calls controller.stop(). The remaining types are only logged.
 */
package app.transport;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.example.autoservice.myApplication;
import com.google.android.projection.proto.WifiDiscoveryProtos.AccessPointType;
import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.StartRequestReason;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiMessageType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiSecurityMode;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionResponse;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

public final class WifiDiscoveryHandler {
    /**
     * Supplies the soft AP configuration, the send path and stop().
     */
    public final WirelessBootstrap controller;

    public WifiDiscoveryHandler(WirelessBootstrap controller) {
        this.controller = controller;
    }

    // Prefixes a message with a 2-byte length and a 2-byte message type
    public final byte[] frame(byte[] message, int type) {
        // ByteBuffer writes big-endian by default, so a 10-byte message of type 7 becomes 00 0A 00
        // 07 followed by the 10 bytes. Only the low 16 bits of the length and type are kept.
        ByteBuffer frame = ByteBuffer.allocate(message.length + 4);
        frame.putShort((short) message.length);
        frame.putShort((short) type);
        frame.put(message);
        return frame.array();
    }

    public void handleMessage(byte[] data) {
        // Input shorter than the 4-byte header is ignored with no log.
        if (data.length >= 4) {
            // Bytes 0-1 hold the payload length, byte 3 the message type
            int payloadLength = (data[0] << 8 & 0xff00) | (data[1] & 0xff);
            // Bytes after the declared payload are ignored: with 20 bytes of input a length of 10
            // copies bytes 4 to 13, while a length of 17 is rejected.
            if (payloadLength > data.length - 4) {
                Log.e("AndroidAutoService", "invalid payload length " + payloadLength + " for message of " + data.length + " bytes");
                return;
            }
            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, 4, payload, 0, payloadLength);

            // The type comes from byte 3 alone, so byte 2 of the header takes no part in dispatch.
            switch (data[3]) {
                case WifiMessageType.MESSAGE_WIFI_REQUEST_START_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiStartRequest");
                    try {
                        // An incoming start request is only logged; nothing is sent back.
                        WifiStartRequest request = WifiStartRequest.parseFrom(payload);
                        if (request != null) {
                            Log.d("AndroidAutoService", "WifiStartRequest : IpAddress: " + request.getIpAddress() +
                                    ", Port: " + request.getPort() +
                                    ", StartRequestReason: " + request.getStartRequestReason());
                        }
                    } catch (InvalidProtocolBufferException error) {
                        error.printStackTrace();
                        Log.e("AndroidAutoService", "InvalidProtocolBufferException: " + error.getMessage());
                    }
                    break;
                case WifiMessageType.MESSAGE_WIFI_REQUEST_INFO_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiInfoRequest");
                    try {
                        // Parsed only to check it; the reply below is sent even if parsing fails.
                        WifiInfoRequest.parseFrom(payload);
                    } catch (InvalidProtocolBufferException error) {
                        error.printStackTrace();
                        Log.e("AndroidAutoService", "InvalidProtocolBufferException: " + error.getMessage());
                    }
                    // softApConfig must already be set on the controller, since its SSID and
                    // preSharedKey are read here.
                    WifiConfiguration softApConfig = controller.softApConfig;
                    String ssid = softApConfig.SSID;
                    String password = softApConfig.preSharedKey;
                    String bssid = WirelessBootstrap.hostMac;
                    Log.d("AndroidAutoService", "sendWifiInfoResponse");
                    // Security mode and access point type are fixed at WPA2 personal and static,
                    // whatever the configuration holds.
                    byte[] infoResponseMsg = frame(WifiInfoResponse.newBuilder()
                            .setWifiSsid(ssid)
                            .setWifiBssid(bssid)
                            .setWifiPassword(password)
                            .setWifiSecurityMode(WifiSecurityMode.WPA2_PERSONAL)
                            .setAccessPointType(AccessPointType.STATIC)
                            .build()
                            .toByteArray(), WifiMessageType.MESSAGE_WIFI_RESPONSE_INFO_BT_VALUE);
                    controller.sendMessage(infoResponseMsg);
                    break;
                case WifiMessageType.MESSAGE_WIFI_VERSION_RESPONSE_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiVersionResponse");
                    try {
                        WifiVersionResponse versionResponse = WifiVersionResponse.parseFrom(payload);
                        if (versionResponse != null) {
                            Log.d("AndroidAutoService", "WifiVersionResponse VersionStatus: " + versionResponse.getVersionStatus());
                        }
                    } catch (InvalidProtocolBufferException error) {
                        error.printStackTrace();
                        Log.e("AndroidAutoService", "InvalidProtocolBufferException: " + error.getMessage());
                    }
                    // Runs even if the version response failed to parse. It answers with a start
                    // request for hostIp on port 9527.
                    String ip = WirelessBootstrap.hostIp;
                    Log.d("AndroidAutoService", "sendWifiStartRequest ip="+ip);
                    myApplication.appendLog("sendWifiStartRequest ip="+ip);

                    byte[] ipRequest = frame(WifiStartRequest.newBuilder()
                            .setIpAddress(ip)
                            .setPort(9527)
                            .setStartRequestReason(StartRequestReason.USER_REQUEST)
                            .build()
                            .toByteArray(), WifiMessageType.MESSAGE_WIFI_REQUEST_START_BT_VALUE);
                    controller.sendMessage(ipRequest);
                    break;
                case WifiMessageType.MESSAGE_WIFI_CONNECT_STATUS_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiConnectStatus");
                    try {
                        WifiConnectStatus wifiConnectStatus = WifiConnectStatus.parseFrom(payload);
                        if (wifiConnectStatus != null) {
                            Log.d("AndroidAutoService", "WifiConnectStatus : ConnectStatus: " + wifiConnectStatus.getConnectStatus());
                            myApplication.appendLog("WifiConnectStatus : ConnectStatus: " + wifiConnectStatus.getConnectStatus());

                            // Only a success status stops the controller; any other status is
                            // logged and the exchange stays open.
                            if (wifiConnectStatus.getConnectStatus() == MessageStatus.STATUS_SUCCESS) {
                                controller.stop();
                            }
                        }
                    } catch (InvalidProtocolBufferException error) {
                        error.printStackTrace();
                        Log.e("AndroidAutoService", "InvalidProtocolBufferException: " + error.getMessage());
                    }
                    break;
                // The reply to our start request needs no answer.
                case WifiMessageType.MESSAGE_WIFI_RESPONSE_START_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiStartResponse");
                    break;
                // No ping reply is built; the request is only logged.
                case WifiMessageType.MESSAGE_WIFI_PING_REQUEST_BT_VALUE:
                    Log.d("AndroidAutoService", "receiveWifiPingRequest");
                    Log.d("AndroidAutoService", "sendWifiPingRequestInfo --- needed!!!");
                    break;
                // Unlisted types are logged and dropped without a reply.
                default:
                    Log.e("AndroidAutoService", "unknown type");
                    break;
            }
        }
    }
}
