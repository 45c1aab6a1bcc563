/*
 * Java side of a native-backed endpoint that negotiates Wi-Fi projection with mobile clients. The
 * constructor turns its arguments into primitive, string and byte-array fields marked for native
 * access. Connections come in through onNewConnection and clientDisconnected, which forward to
 * native methods. Native code reports client events through the callback, reads Wi-Fi details
 * through the wrapped provider, and passes each encoded protocol message to logDiscoveryMessage,
 * which decodes it for the logging callback. startProjection returns a StartResultFuture whose get
 * calls back into the native get until the native handle reads zero.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Common.HeadUnitInfo;
import com.google.android.projection.proto.Common.PhoneInfo;
import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.StartRequestReason;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiChannelType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectionRejection;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiMessageType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiPingRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiPingResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiSecurityMode;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionResponse;
import com.google.android.projection.proto.WifiProjectionProtocol.MessageDirection;
import com.google.android.projection.proto.WifiProjectionProtocol.ProjectionStartResult;
import com.google.android.projection.proto.WifiProjectionProtocol.TransportType;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wireless Projection Protocol endpoint, backed by native code.
 */
public class WirelessProjectionProtocol implements NativeObject {

  static {
    // Runs once at class initialization, so it finishes before any constructor or native method of
    // this class can run.
    ReceiverLibJni.load();
  }


  /**
   * Wraps a {@link WifiProjectionInfoProvider} and exposes its information to native code.
   */
  @UsedByNative
  public static class WifiProjectionInfoProviderInternal implements WifiProjectionInfoProvider {

    /**
     * Every getter below delegates to this provider; the wrapper only adds the int-returning forms
     * that native code reads.
     */
    private final WifiProjectionInfoProvider wifiProjectionInfoProvider;

    /**
     * The provider is not null-checked here, so a null provider fails only when native code first
     * calls a getter.
     */
    public WifiProjectionInfoProviderInternal(WifiProjectionInfoProvider wifiProjectionInfoProvider) {
      this.wifiProjectionInfoProvider = wifiProjectionInfoProvider;

    }

    @UsedByNative
    @Override
    public String getBssid() {
      return wifiProjectionInfoProvider.getBssid();
    }

    @UsedByNative
    public String getIpAddress() {
      return getProjectionPortInfo().getAddress().getHostAddress();
    }

    @UsedByNative
    @Override
    public String getPassword() {
      return wifiProjectionInfoProvider.getPassword();
    }

    @UsedByNative
    public int getPort() {
      return getProjectionPortInfo().getPort();
    }

    @Override
    public InetSocketAddress getProjectionPortInfo() {
      return wifiProjectionInfoProvider.getProjectionPortInfo();
    }

    @Override
    public WifiSecurityMode getSecurityMode() {
      return wifiProjectionInfoProvider.getSecurityMode();
    }

    /**
     * Gives native code the enum's wire number rather than the enum object; with the interface
     * default this is the number of WPA2_PERSONAL.
     */
    @UsedByNative
    public int getSecurityModeInt() {
      return getSecurityMode().getNumber();
    }

    @UsedByNative
    @Override
    public String getSsid() {
      return wifiProjectionInfoProvider.getSsid();
    }
  }

  /** This interface represents the Wi-Fi information that the user must provide. */
  public interface WifiProjectionInfoProvider {
    String getBssid();
    String getPassword();
    InetSocketAddress getProjectionPortInfo();
    /**
     * Implementations that do not override this report WPA2_PERSONAL.
     */
    default WifiSecurityMode getSecurityMode() {
      return WifiSecurityMode.WPA2_PERSONAL;
    }
    String getSsid();
  }

  /** A struct-like class that contains the information about the mobile device. */
  @UsedByNative
  public static class ClientInfo {

    /**
     * All fields are final and set once in the constructor, so equal instances stay equal and
     * their hash codes stay stable.
     */
    private final String mobileDeviceId;
    private final TransportType transportType;
    private final Map<TransportType, String> transportToEphemeralId;
    private final String deviceSerial;
    private final PhoneInfo phoneInfo;

    @UsedByNative
    public ClientInfo(String mobileDeviceId,
        TransportType transportType,
        Map<TransportType, String> transportToEphemeralId,
        String deviceSerial,
        PhoneInfo phoneInfo) {
      this.mobileDeviceId = mobileDeviceId;
      this.transportType = transportType;
      // Copies the caller's map and wraps the copy, so later changes to the caller's map are not
      // seen and the getter's map cannot be modified. A null map throws NullPointerException from
      // the HashMap constructor.
      this.transportToEphemeralId =
          Collections.unmodifiableMap(new HashMap<>(transportToEphemeralId));
      this.deviceSerial = deviceSerial;
      this.phoneInfo = phoneInfo;
    }

    /**
     * Compares all five fields with null-tolerant Objects.equals; the instanceof test also rejects
     * null.
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof ClientInfo)) {
        return false;
      }
      ClientInfo other = (ClientInfo) obj;
      return Objects.equals(mobileDeviceId, other.mobileDeviceId)
          && Objects.equals(transportType, other.transportType)
          && Objects.equals(transportToEphemeralId, other.transportToEphemeralId)
          && Objects.equals(deviceSerial, other.deviceSerial)
          && Objects.equals(phoneInfo, other.phoneInfo);
    }

    public String getDeviceSerial() {
      return deviceSerial;
    }

    public String getMobileDeviceId() {
      return mobileDeviceId;
    }

    public PhoneInfo getPhoneInfo() {
      return phoneInfo;
    }

    public Map<TransportType, String> getTransportToEphemeralId() {
      return transportToEphemeralId;
    }

    public TransportType getTransportType() {
      return transportType;
    }

    /**
     * Hashes the same five fields that equals compares, keeping the two consistent for use as map
     * keys.
     */
    @Override
    public int hashCode() {
      return Objects.hash(
          mobileDeviceId, transportType, transportToEphemeralId, deviceSerial, phoneInfo);
    }
  }

  /** A callback that handles client specific events. */
  @UsedByNative
  public interface WifiProjectionProtocolCallback {

    /** Called when the mobile device can start projection. */
    @UsedByNative
    void onReadyForProjection(ClientInfo clientInfo);

    /**
     * Called to determine whether projection can be started.
     *
     * @param clientInfo The information about the mobile device.
     * @return The status telling whether projection can be started.
     */
    @UsedByNative
    MessageStatus canStartProjection(ClientInfo clientInfo);

    /**
     * Called when the client is lost.
     *
     * @param clientInfo The information about the mobile device.
     */
    @UsedByNative
    void onClientLost(ClientInfo clientInfo);

    /** Called when the Wi-Fi version response is failure. */
    @UsedByNative
    void onWifiVersionResponseFailure(ClientInfo clientInfo, MessageStatus status);

    /** Called when the Wi-Fi connect status message is received. */
    @UsedByNative
    void onWifiConnectStatus(ClientInfo clientInfo, MessageStatus status, String ipAddress);

    /**
     * Returns true if the device is known device, false otherwise.
     */
    @UsedByNative
    default boolean isKnownDevice(String deviceSerial) {
      // By default every serial is treated as known.
      return true;
    }
  }

  /**
   * Receives each protocol message already decoded by logDiscoveryMessage, together with its
   * direction and type.
   */
  public interface WifiProjectionProtocolLoggingCallback {
    @UsedByNative
    void onMessage(String wifiDeviceSerial, MessageDirection direction,
        WifiMessageType messageType, MessageLite message);
  }

  /**
   * Inner, not static, so get can reach the enclosing instance's native get. The future counts as
   * done exactly when nativeFutureInstance is 0; startResult holds PROJECTION_START_RESULT_UNKNOWN
   * until a native get returns.
   */
  @UsedByNative
  public final class StartResultFuture implements Future<ProjectionStartResult> {
    // Handle of the native start result future; 0 once the result is available.
    @UsedByNative
    public volatile long nativeFutureInstance;
    @UsedByNative
    public volatile ProjectionStartResult startResult = ProjectionStartResult.PROJECTION_START_RESULT_UNKNOWN;

    @UsedByNative
    public StartResultFuture(long nativeFutureInstance) {
      this.nativeFutureInstance = nativeFutureInstance;
    }

    /**
     * Cancellation is never supported, which is why isCancelled always returns false.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      throw new UnsupportedOperationException("StartResultFuture cannot be cancelled");
    }

    /**
     * If the handle is already 0, returns the stored result without entering native code;
     * otherwise blocks in the native get and stores what it returns, so later calls after the
     * handle is cleared return the same value.
     */
    @Override
    public ProjectionStartResult get() {
      if (nativeFutureInstance == 0) {
        return startResult;
      }
      startResult =  WirelessProjectionProtocol.this.get(this);
      return startResult;
    }

    @Override
    public ProjectionStartResult get(long timeout, TimeUnit unit)  {
      if (nativeFutureInstance == 0) {
        return startResult;
      }
      // Same as the untimed get, but the timeout and unit are passed unchanged to the native get.
      startResult =  WirelessProjectionProtocol.this.get(this, timeout, unit);
      return startResult;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    /**
     * Reads the volatile handle, so a handle cleared on another thread is seen here.
     */
    @Override
    public boolean isDone() {
      return nativeFutureInstance == 0;
    }
  }

  /**
   * Log tag used by logDiscoveryMessage when a message cannot be decoded.
   */
  private static final String TAG = "AHU.WPP";
  /**
   * These values are kept as enum numbers, a copied array, serialized bytes and a split IP string
   * and port, the forms the native code reads.
   */
  @UsedByNative
  private final int wifiChannelType;
  @UsedByNative
  private final int[] supportedWifiFrequenciesMhz;
  @UsedByNative
  private final byte[] headUnitInfo;
  @UsedByNative
  private final String wppSocketIp;
  @UsedByNative
  private final int wppSocketPort;
  @UsedByNative
  private final boolean autoLaunch;

  @UsedByNative
  private final WifiProjectionProtocolCallback callback;

  @UsedByNative
  private final WifiProjectionInfoProviderInternal wifiProjectionInfoProvider;

  @UsedByNative
  private final WifiProjectionProtocolLoggingCallback loggingCallback;

  // Handle of the native instance.
  @UsedByNative
  private long nativeInstance;

  /**
   * Constructor.
   *
   * @param callback Callback that handles client specific events.
   * @param wifiProjectionInfoProvider The information provider for the Wireless Projection
   *     Protocol.
   * @param wifiChannelType The Wi-Fi channel type.
   * @param supportedWifiFrequenciesMhz An array containing the supported Wi-Fi frequencies in MHz.
   * @param headUnitInfo Information about the head unit.
   * @param wppTcpAddress Address of the Wireless Projection Protocol socket.
   * @param autoLaunch Whether to launch automatically.
   * @param loggingCallback Callback that handles protocol message logging.
   */
  public WirelessProjectionProtocol(
      WifiProjectionProtocolCallback callback,
      WifiProjectionInfoProvider wifiProjectionInfoProvider,
      WifiChannelType wifiChannelType,
      int[] supportedWifiFrequenciesMhz,
      HeadUnitInfo headUnitInfo,
      InetSocketAddress wppTcpAddress,
      boolean autoLaunch,
      WifiProjectionProtocolLoggingCallback loggingCallback) {
    // No argument is null-checked; a null channel type, frequency array, head unit info or address
    // throws NullPointerException here. nativeInstance is not assigned and stays 0 after
    // construction.
    this.callback = callback;
    this.wifiProjectionInfoProvider = new WifiProjectionInfoProviderInternal(wifiProjectionInfoProvider);
    this.wifiChannelType = wifiChannelType.getNumber();
    // Cloned so that later changes to the caller's array do not change what native code reads.
    this.supportedWifiFrequenciesMhz = supportedWifiFrequenciesMhz.clone();
    this.headUnitInfo = headUnitInfo.toByteArray();
    // An unresolved address has a null getAddress, which makes this line throw.
    this.wppSocketIp = wppTcpAddress.getAddress().getHostAddress();
    this.wppSocketPort = wppTcpAddress.getPort();
    this.autoLaunch = autoLaunch;
    this.loggingCallback = loggingCallback;
  }

  /**
   * Untimed path: passes a timeout of -1 seconds to the native get.
   */
  private ProjectionStartResult get(StartResultFuture future) {
    try {
      // The native call can throw TimeoutException, which the compiler cannot see.
      if (false) {
        throw (TimeoutException) null;
      }
      return get(future, -1, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      // An untimed wait that still reports a timeout is treated as impossible and raised as an
      // error rather than returned to the caller.
      throw new AssertionError(e);
    }
  }

  private native ProjectionStartResult get(StartResultFuture future, long timeout, TimeUnit unit);

  /**
   * Returns at once when no logging callback is set, so messages are only decoded when someone
   * listens.
   */
  @UsedByNative
  private void logDiscoveryMessage(
      String deviceId, int logType, int messageTypeValue, byte[] encodedMessage) {
    if (this.loggingCallback == null) {
      return;
    }
    // forNumber returns null for numbers not in the enum, which are logged and dropped.
    WifiMessageType messageType = WifiMessageType.forNumber(messageTypeValue);
    if (messageType == null) {
      Log.e(TAG, "Unrecognized Wi-Fi message type.");
      return;
    }
    Parser<? extends MessageLite> parser = null;
    // Only these ten message types have a parser; any other known enum value reaches default,
    // leaves parser null and is logged as unrecognized below.
    switch(messageType) {
      case MESSAGE_WIFI_RESPONSE_START_BT:
        parser = WifiStartResponse.parser();
        break;
      case MESSAGE_WIFI_REQUEST_INFO_BT:
        parser = WifiInfoRequest.parser();
        break;
      case MESSAGE_WIFI_RESPONSE_INFO_BT:
        parser = WifiInfoResponse.parser();
        break;
      case MESSAGE_WIFI_VERSION_REQUEST_BT:
        parser = WifiVersionRequest.parser();
        break;
      case MESSAGE_WIFI_VERSION_RESPONSE_BT:
        parser = WifiVersionResponse.parser();
        break;
      case MESSAGE_WIFI_CONNECT_STATUS_BT:
        parser = WifiConnectStatus.parser();
        break;
      case MESSAGE_WIFI_CONNECTION_REJECTION_BT:
        parser = WifiConnectionRejection.parser();
        break;
      case MESSAGE_WIFI_REQUEST_START_BT:
        parser = WifiStartRequest.parser();
        break;
      case MESSAGE_WIFI_PING_REQUEST_BT:
        parser = WifiPingRequest.parser();
        break;
      case MESSAGE_WIFI_PING_RESPONSE_BT:
        parser = WifiPingResponse.parser();
        break;
      default:
        break;
    }
    if (parser == null) {
      Log.e(TAG, "Unrecognized Wi-Fi message type.");
      return;
    }
    try {
      MessageLite protocolMessage = parser.parseFrom(encodedMessage);
      // An unknown direction number is reported as MESSAGE_DIRECTION_UNKNOWN rather than dropping
      // the message.
      MessageDirection direction = MessageDirection.forNumber(logType);
      if (direction == null) {
        direction = MessageDirection.MESSAGE_DIRECTION_UNKNOWN;
      }
      loggingCallback.onMessage(deviceId, direction, messageType, protocolMessage);

    } catch (InvalidProtocolBufferException e) {
      Log.e(TAG, "Failed to parse protocol buffer", e);
    }
  }

  /**
   * Nothing is released on the Java side; nativeInstance is left unchanged.
   */
  @Override
  public void destroy() {}

  /**
   * Returns 0 unless native code has written the handle, since no Java code here assigns it.
   */
  @Override
  public long getNativeInstance() {
    return nativeInstance;
  }

  /**
   * Called when there is a new Wireless Projection Protocol connection.
   *
   * @param deviceId A unique serial that identifies the mobile client.
   * @param inputStream The input stream for the connection.
   * @param outputStream The output stream for the connection.
   */
  public void onNewConnection(String deviceId,
                              TransportType transportType,
                              InputStream inputStream,
                              OutputStream outputStream) {
    // Converts the transport enum to its wire number before passing the streams to native code.
    onConnect(deviceId, transportType.getNumber(), inputStream, outputStream);
  }

  /** Handles the client disconnection. */
  public void clientDisconnected(String deviceId) {
    // Forwards the serial unchanged; the native side decides what a disconnect of that device
    // means.
    onDisconnect(deviceId);
  }

  /** Starts projection. */
  public Future<ProjectionStartResult> startProjection(String deviceId, StartRequestReason reason) {
    // The reason is passed as its wire number; the returned future is built by native code.
    return startProjection(deviceId, reason.getNumber());
  }

  private native Future<ProjectionStartResult> startProjection(
      String deviceId,
      int reason);

  private native void onConnect(String deviceId,
                                int transportType,
                                InputStream inputStream,
                                OutputStream outputStream);

  private native void onDisconnect(String deviceId);
}
