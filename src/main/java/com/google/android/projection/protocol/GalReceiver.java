/*
 * Connects a car head unit to a phone projection session by wrapping a native receiver and
 * exposing its controls and events to Java. The constructor builds I/O threads around a
 * FrameParser tied to this object, then creates the native receiver and loads its credentials and
 * car details. Car services must be registered before start, which hands them to the native side
 * and launches the threads. The threads pull encoded outgoing frames from native code and push
 * incoming bytes into it, while the ControllerCallbacks methods forward phone events to the
 * supplied listeners. The shared mStopping flag, set once termination begins, blocks later
 * registration or restarts, and destroy releases the services before the native receiver.
 */
package com.google.android.projection.protocol;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Common;
import com.google.android.projection.proto.Protos;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements NativeObject so that other code can obtain the native receiver handle through
 * getNativeInstance.
 */
public class GalReceiver implements NativeObject, ControllerCallbacks {
    private static final String TAG = "AHU.GAL_RECEIVER";

    private static final boolean VERBOSE_LOGGING_ENABLED = false;

    static {
        // Runs when the class is loaded, so the native library is present before any native method
        // below is called.
        ReceiverLibJni.load();
    }

    public static final int DRIVER_SIDE_LEFT = 0;
    public static final int DRIVER_SIDE_RIGHT = 1;
    public static final int DRIVER_SIDE_CENTER = 2;

    /**
     * Int copies of the protobuf enum numbers, so callers can pass plain ints without depending on
     * the proto types.
     */
    public static final int AUDIO_FOCUS_STATE_GAIN =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK.getNumber();
    public static final int AUDIO_FOCUS_STATE_LOSS_TRANSIENT =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_LOSS_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_TRANSIENT =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_MEDIA_ONLY.getNumber();
    public static final int AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY =
            Protos.AudioFocusStateType.AUDIO_FOCUS_STATE_GAIN_TRANSIENT_GUIDANCE_ONLY.getNumber();

    public static final int AUDIO_FOCUS_RELEASE =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_RELEASE.getNumber();
    public static final int AUDIO_FOCUS_GAIN =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN.getNumber();
    public static final int AUDIO_FOCUS_GAIN_TRANSIENT =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN_TRANSIENT.getNumber();
    public static final int AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK =
            Protos.AudioFocusRequestType.AUDIO_FOCUS_GAIN_TRANSIENT_MAY_DUCK.getNumber();

    public static final int BYEBYE_REASON_USER_SELECTION = 1;

    /**
     * These are the two states documented for voiceSessionNotificationCallback.
     */
    public static final int VOICE_RECOGNITION_STATE_STARTED =
            Protos.VoiceSessionStatus.VOICE_SESSION_START.getNumber();
    public static final int VOICE_RECOGNITION_STATE_ENDED =
            Protos.VoiceSessionStatus.VOICE_SESSION_END.getNumber();

    public static final int NAVIGATION_FOCUS_STATE_NATIVE =
            Protos.NavFocusType.NAV_FOCUS_NATIVE.getNumber();
    public static final int NAVIGATION_FOCUS_STATE_PROJECTED =
            Protos.NavFocusType.NAV_FOCUS_PROJECTED.getNumber();

    /**
     * Keyed by service id; filled by registerCarService, walked in start and destroy, and emptied
     * by destroyCarServices.
     */
    private final SparseArray<CarServiceProvider> mRegisteredServices;
    private final InputOutputThreads mGalio;
    /**
     * Only ever set to true, in FrameParser.onTerminating, so once set the receiver cannot be
     * started or given new services again.
     */
    private final AtomicBoolean mStopping;

    /**
     * Used to move highLatencyCallback onto this thread; the same handler is also given to the I/O
     * threads.
     */
    private final Handler handler;

    private final AppMessageListener mAppMessageListener;
    private final AudioFocusListener mAudioFocusListener;
    private final ProjectedModeIconReceiver mProjectedModeIconReceiver;
    private final PhoneInfoListener mPhoneInfoListener;
    private final ByeByeHandler mByeByeHandler;

    /**
     * Handle to the native receiver, read and written by native code; the Java side only reads it,
     * to give it to each service's create call and to getNativeInstance.
     */
    @UsedByNative
    private long mNativeGalReceiver;

    public GalReceiver(
            AppMessageListener appMessageListener,
            AudioFocusListener audios,
            ProjectedModeIconReceiver proj,
            ByeByeHandler bye,
            Handler associatedThread,
            CarInfo carInfo,
            String certChainPath,
            String privateKeyPath,
            String trustedCertsPath) {
        // Delegates with a no-op PhoneInfoListener, so serviceDiscoveryRequestCallback can call
        // the listener without a null check.
        this(
                appMessageListener,
                audios,
                proj,
                // Phone info is ignored when no listener is given.
                (info, name) -> {
                },
                bye,
                associatedThread,
                carInfo,
                certChainPath,
                privateKeyPath,
                trustedCertsPath
        );
    }

    public GalReceiver(
            AppMessageListener appMessageListener,
            AudioFocusListener audios,
            ProjectedModeIconReceiver proj,
            PhoneInfoListener phoneinfo,
            ByeByeHandler bye,
            Handler associatedThread,
            CarInfo carInfo,
            String certChainPath,
            String privateKeyPath,
            String trustedCertsPath) {
        mRegisteredServices = new SparseArray<>();
        mStopping = new AtomicBoolean();

        mAppMessageListener = appMessageListener;
        mAudioFocusListener = audios;
        mProjectedModeIconReceiver = proj;
        mPhoneInfoListener = phoneinfo;
        mByeByeHandler = bye;
        this.handler = associatedThread;

        // FrameParser only stores this reference here; it begins calling into native code once the
        // threads are started in start.
        mGalio = new InputOutputThreads(associatedThread, new FrameParser(this));

        // Must come before nativeSetCreds and nativeSetCarInfo, which both act on the native
        // receiver created here.
        nativeInit();

        // If the certificate, key or trusted-cert files cannot be loaded, construction fails with
        // a RuntimeException and no receiver is returned.
        if (!nativeSetCreds(certChainPath, privateKeyPath, trustedCertsPath)) {
            throw new RuntimeException("SSL initialization failed");
        }
        nativeSetCarInfo(carInfo);
    }

    public static class CarInfo {

        /**
         * Each argument is stored in the matching field: vid to vehicleId, dp to driverPosition,
         * hum and him to headUnitMake and headUnitModel, husb and husv to the software build and
         * version, session to sessionConfiguration.
         */
        public CarInfo(
                String manufacturer,
                String model,
                String year,
                String vid,
                int dp,
                String hum,
                String him,
                String husb,
                String husv,
                boolean canNative,
                int session,
                String displayname) {

            this.manufacturer = manufacturer;
            this.model = model;
            this.modelYear = year;
            this.vehicleId = vid;
            this.driverPosition = dp;
            this.headUnitMake = hum;
            this.headUnitModel = him;
            this.headUnitSoftwareBuild = husb;
            this.headUnitSoftwareVersion = husv;
            this.canPlayNativeMediaDuringVr = canNative;
            this.sessionConfiguration = session;
            this.displayName = displayname;
        }

        /**
         * Fields are marked as used by native code, which reads them when nativeSetCarInfo runs,
         * so keep their names and types unchanged.
         */
        @UsedByNative
        public String manufacturer;
        @UsedByNative
        public String model;
        @UsedByNative
        public String modelYear;
        @UsedByNative
        public String vehicleId;
        @UsedByNative
        public int driverPosition;
        @UsedByNative
        public String headUnitMake;
        @UsedByNative
        public String headUnitModel;
        @UsedByNative
        public String headUnitSoftwareBuild;
        @UsedByNative
        public String headUnitSoftwareVersion;
        @UsedByNative
        public boolean canPlayNativeMediaDuringVr;
        @UsedByNative
        public int sessionConfiguration ;
        @UsedByNative
        public String displayName;
    }

    /**
     * Immutable pair of name and id; its constructor is also marked as used by native code, and
     * instances travel both to sendUserSwitchResponse and in from userSwitchRequestCallback.
     */
    @UsedByNative
    public static class ConnectedDevice {
        @UsedByNative
        public ConnectedDevice(String deviceName, int deviceId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
        }

        @UsedByNative
        public final String deviceName;

        @UsedByNative
        public final int deviceId;
    }

    /**
     * Adapter that lets InputOutputThreads move bytes to and from the native receiver and report
     * termination back to the owning GalReceiver.
     */
    public static class FrameParser implements InputOutputThreads.FrameParser {
        private final GalReceiver galReceiver;
        private Runnable mOnQueueFlushed;

        public FrameParser(GalReceiver galReceiver) {
            this.galReceiver = galReceiver;
        }

        @Override
        public int dequeueOutgoingFrame(byte[] buf) {
            // Native code fills buf and returns the number of bytes written; zero means no frame
            // is waiting.
            int bytes = galReceiver.nativeGetEncodedFrame(buf);
            // An empty queue after a flushed termination means the controller queue has drained,
            // so shutdown is prepared and the stored callback is run; without stopping or without
            // a callback, zero is simply returned.
            if (bytes == 0 && galReceiver.mStopping.get() && mOnQueueFlushed != null) {
                galReceiver.nativePrepareShutdown();
                Log.i(TAG, "Controller queue is empty");
                mOnQueueFlushed.run();
            }
            return bytes;
        }

        @Override
        public void enqueueIncomingFrame(byte[] buf, int numBytes) {
            galReceiver.nativeQueueIncoming(buf, numBytes);
        }

        /**
         * The byte count comes from native code inspecting the bytes already in buf, giving how
         * many more it needs to finish the frame.
         */
        @Override
        public int getFrameSizeToRead(byte[] buf, int numBytes) {
            return galReceiver.nativeGetAdditionalBytesToRead(buf);
        }

        @Override
        public void onTerminating(Runnable onQueueFlushed) {
            // Set before anything else so dequeueOutgoingFrame can see that termination has begun.
            galReceiver.mStopping.set(true);
            if (onQueueFlushed != null) {
                Log.i(TAG, "onTerminating, flushing controller queue");
                // With a callback, native shutdown preparation is deferred until
                // dequeueOutgoingFrame sees the flushed queue empty; without one it is prepared
                // immediately.
                mOnQueueFlushed = onQueueFlushed;
                galReceiver.nativeFlushControllerChannelQueue();
            } else {
                Log.i(TAG, "onTerminating, prepare shutdown");
                galReceiver.nativePrepareShutdown();
            }
        }

        @Override
        public void onThreadsTerminated(Transport.StopReason reason) {
            // Reports the stop reason to the app after the I/O threads have ended.
            galReceiver.mAppMessageListener.onDisconnected(reason);
        }
    }

    /**
     * Rejects registration after termination and duplicate ids; only services registered before
     * start are handed to native code. The entry is stored before create, so a failed create still
     * occupies the id: registering id 3 with a failing create returns false, and registering 3
     * again throws IllegalArgumentException.
     */
    public boolean registerCarService(int service, CarServiceProvider def) {
        if (mStopping.get()) {
            throw new RuntimeException("can't register services after teardown");
        }
        if (mRegisteredServices.get(service) != null) {
            throw new IllegalArgumentException("this service ID is already taken");
        }

        mRegisteredServices.put(service, def);
        if (!def.create(service, mNativeGalReceiver)) {
            Log.e(TAG, "Service " + service + " failed to init.");
            return false;
        }
        return true;
    }

    /**
     * Registers the car services, starts the native receiver and the I/O threads on the given
     * transport.
     */
    public void start(Transport controller) {
        if (mStopping.get()) {
            throw new RuntimeException("can't be started after teardown");
        }

        // Registers every stored service with native code before the native receiver starts.
        startCarServices();
        nativeSetTransportConfigurationListener(controller);

        // nativeStart precedes mGalio.start, so the native receiver is running before the I/O
        // threads begin calling FrameParser.
        nativeStart();
        mGalio.start(controller);
    }


    /**
     * Stops the I/O threads with the given reason.
     */
    public void stop(Transport.StopReason reason) {
        // Also reached from unrecoverableErrorCallback when the phone stops answering pings.
        mGalio.stop(reason);
    }

    /**
     * Frees memory used by this object, e.g., in car services.
     */
    @Override
    public void destroy() {
        // Services were created with the native handle, so they are destroyed before the native
        // receiver is shut down.
        destroyCarServices();
        nativeShutdown();
    }

    public void setAudioFocus(int approvalState, boolean isTransient) {
        nativeSetAudioFocus(approvalState, isTransient);
    }

    public void setCallAvailability(boolean available) {
        nativeSetCallAvailability(available);
    }

    public void sendNavigationFocusState(int focusState) {
        nativeSetNavFocus(focusState);
    }

    @Deprecated
    public void sendCarConnectedDevices(List<ConnectedDevice> devices, boolean on, boolean accepted) {
        nativeSendCarConnectedDevices(devices, on, accepted);
    }

    public void sendUserSwitchResponse(int deviceId, ConnectedDevice device) {
        nativeSendUserSwitchResponse(deviceId, device);
    }

    @Override
    public long getNativeInstance() {
        return mNativeGalReceiver;
    }

    /**
     * Returns true unless every service failed: with three services and one failure, 1 < 3 gives
     * true; with no services, 0 < 0 gives false.
     */
    private boolean startCarServices() {
        int failedCount = 0;
        for (int i = 0; i < mRegisteredServices.size(); ++i) {
            int key = mRegisteredServices.keyAt(i);
            if (!nativeRegister(mRegisteredServices.get(key).getNativeInstance())) {
                Log.e(TAG, "Service " + key + " failed to register.");
                ++failedCount;
            }
        }
        return failedCount < mRegisteredServices.size();
    }

    private void destroyCarServices() {
        for (int i = 0; i < mRegisteredServices.size(); ++i) {
            int key = mRegisteredServices.keyAt(i);
            mRegisteredServices.get(key).destroy();
        }
        // After clearing, a later call finds nothing to destroy.
        mRegisteredServices.clear();
    }

    /** {@inheritDoc} */
    @Override
    public void audioFocusRequestCallback(final int request) {
        // Runs the listener on the calling thread, unlike highLatencyCallback, which posts to the
        // handler.
        mAudioFocusListener.onAudioFocusRequest(request);
    }

    /** {@inheritDoc} */
    @Override
    public void unrecoverableErrorCallback(final int status) {
        Log.d(TAG, "Encountered unrecoverable error!");

        // A ping timeout is handled here by stopping the I/O threads with PING_TIMEOUT and is not
        // passed to the listener; every other status is reported.
        if (status == Protos.MessageStatus.STATUS_PING_TIMEOUT.getNumber()) {
            // We have a ping timeout, so we want to stop.
            stop(Transport.StopReason.PING_TIMEOUT);
        } else {
            // forNumber gives null for a number with no matching enum value, so the listener can
            // receive null.
            mAppMessageListener.onUnrecoverableError(Protos.MessageStatus.forNumber(status));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void batteryStatusNotificationCallback(
            final int level, final int seconds, final boolean isCharging) {
        mAppMessageListener.onBatteryStatusNotification(level, seconds, isCharging);
    }

    /** {@inheritDoc} */
    @Override
    public void navigationFocusCallback(int state) {
        Log.i(TAG, "navigation focus request from phone");
        mAppMessageListener.onNavigationFocusRequest(state);
    }


    /**
     * Invoked when a voice session starts / ends on the phone.
     *
     * @param state {@link #VOICE_RECOGNITION_STATE_STARTED} or {@link
     *              #VOICE_RECOGNITION_STATE_ENDED}.
     */
    @Override
    public void voiceSessionNotificationCallback(final int state) {
        Log.i(TAG, "Voice session notification, status = " + state);
        mAppMessageListener.onVoiceSessionNotification(state);
    }

    @Override
    public void carConnectedDevicesRequestCallback() {
        // The request is logged and dropped; no listener is called and nothing is sent back.
        Log.w(TAG, "carConnectedDevicesRequestCallback: user switch is not support, ignored.");
    }

    @Override
    public void userSwitchRequestCallback(ConnectedDevice device) {
        Log.w(TAG, "userSwitchRequestCallback: user switch is not support, ignored.");
    }

    @Override
    public void highLatencyCallback(int[] highLatency) {
        // Posted to the associated handler so the listener runs on that thread; the latency values
        // themselves are not passed on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAppMessageListener.onPoorWirelessNetworkConnectivity();
            }
        });
    }

    @Override
    public void latencyBackToNormalCallback(int[] oldAndNewLatency) {
    }

    @Override
    public void bugreportRequestCallback(long id) {
        // Ignore, we don't handle bugreport request here.
    }

    /**
     * The reason is sent to the phone unchanged, for example BYEBYE_REASON_USER_SELECTION.
     */
    public void sendByeByeRequest(int reason) {
        nativeSendByeByeRequest(reason);
    }

    public void sendByeByeResponse() {
        nativeSendByeByeResponse();
    }

    @Override
    public void byeByeRequestCallback(int reason) {
        Log.i(TAG, "ByeByeRequest from phone, reason:" + reason);
        mByeByeHandler.onByeByeRequest(reason);
    }

    @Override
    public void byeByeResponseCallback() {
        Log.i(TAG, "ByeByeResponse from phone");
        mByeByeHandler.onByeByeResponse();
    }

    @Override
    public void serviceDiscoveryRequestCallback(byte[] bluetoothMacAddress,
                                                byte[] iconData, byte[] iconDescription, String model, String name, String SSID) {
        // The phone model string is used as the icon's label.
        mProjectedModeIconReceiver.setProjectedModeIcon(iconData, model);
        Common.PhoneInfo.Builder builder = Common.PhoneInfo.newBuilder();
        // The SSID becomes the instance id only when present, because protobuf builder setters
        // reject null.
        if (SSID != null) {
            builder.setInstanceId(SSID);
        }

        Common.PhoneInfo info = builder.build();

        // With the shorter constructor this reaches the no-op listener and the info is discarded.
        mPhoneInfoListener.onPhoneInfoAvailable(info, name);
    }

    private native void nativeInit();

    private native void nativeStart();

    private native void nativeShutdown();

    private native void nativeFlushControllerChannelQueue();

    private native void nativePrepareShutdown();

    /**
     * Writes one encoded outgoing frame into outBytes and returns its length, or zero when nothing
     * is queued.
     */
    private native int nativeGetEncodedFrame(byte[] outBytes);

    private native int nativeQueueIncoming(byte[] incoming, int numBytes);

    private native boolean nativeRegister(long serviceNativeInstance);

    private native int nativeGetAdditionalBytesToRead(byte[] inBytes);

    private native boolean nativeSetTransportConfigurationListener(
            ConnectionConfigurationCallbacks transport);

    private native boolean nativeSetCreds(
            String certFilePath, String keyFilePath, String rootCertFilePath);

    private native void nativeSetAudioFocus(int state, boolean isTransient);

    private native void nativeSetCarInfo(CarInfo info);

    private native void nativeSetCallAvailability(boolean available);

    private native void nativeSetNavFocus(int state);

    private native void nativeSendByeByeRequest(int reason);

    private native void nativeSendByeByeResponse();

    private native void nativeSetHeadUnitInfo(
            String headUnitMake,
            String headUnitModel,
            String softwareBuild,
            String softwareVersion);

    private native void nativeSetIdentityInfo(
            String updateUrl, String deviceImpl, String uniqueDeviceId, String mobileCountryCode);

    private native void nativeSendCarConnectedDevices(
            List<ConnectedDevice> deviceDetails, boolean on, boolean accepted);

    private native void nativeSendUserSwitchResponse(int deviceId, ConnectedDevice device);

    /** Listener interface for incoming phone message handling. */
    public interface AppMessageListener {
        /**
         * msg can be null when the status number matches no MessageStatus value.
         */
        void onUnrecoverableError(Protos.MessageStatus msg);

        void onBatteryStatusNotification(final int level, final int seconds, final boolean isCharging);

        void onNavigationFocusRequest(int state);

        /**
         * Called from FrameParser.onThreadsTerminated once the I/O threads have stopped.
         */
        void onDisconnected(Transport.StopReason reason);

        void onVoiceSessionNotification(int state);

        /**
         * Called on the thread of the handler given to the constructor.
         */
        void onPoorWirelessNetworkConnectivity();
    }

    /** Listener interface for audio focus requests from the phone. */
    public interface AudioFocusListener {
        void onAudioFocusRequest(int request);
    }

    /** Receives the projected mode icon sent by the phone. */
    public interface ProjectedModeIconReceiver {
        void setProjectedModeIcon(final byte[] iconData, String label);
    }

    /** Listener interface for phone info. */
    public interface PhoneInfoListener {
        /**
         * name is the phone's name from service discovery, passed alongside the built PhoneInfo.
         */
        void onPhoneInfoAvailable(Common.PhoneInfo info, String name);
    }

    /** Listener interface for bye bye request and response handling. */
    public interface ByeByeHandler {
        void onByeByeRequest(int reason);

        void onByeByeResponse();
    }

    public interface UserSwitchListener {
        void onCarConnectedDevicesRequest();

        void onUserSwitchRequest(ConnectedDevice device);
    }

}
