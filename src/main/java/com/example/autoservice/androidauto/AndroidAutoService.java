package com.example.autoservice.androidauto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.core.app.NotificationCompat;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.myApplication;
import com.example.autoservice.tools.Result;
import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.BluetoothEndpoint;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.proto.Protos;
import com.google.android.projection.transport.TransportFactory;

import android.fxbridge.ConnectionBridge;
import app.device.UpdateHelper;
import app.transport.AudioPlayer;
import app.transport.ProjectionReceiver;
import app.transport.ProjectionSession;
import app.transport.VideoRenderer;
import app.transport.WirelessBootstrap;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;

/**
 * Android Auto head unit: the Bluetooth/Wi-Fi bootstrap brings the phone to the TCP server, and
 * each transport gets a GalReceiver with the car services of one ProjectionSession.
 */
public class AndroidAutoService extends ProjectionService {
    public interface ResultCallback {
        void onResult(String message, Result result);
    }

    private static final String TAG = "AndroidAutoService";
    // Service (channel) ids handed to the receiver library.
    private static final int SERVICE_VIDEO = 1;
    private static final int SERVICE_AUDIO_MEDIA = 2;
    private static final int SERVICE_AUDIO_GUIDANCE = 3;
    private static final int SERVICE_AUDIO_SYSTEM = 4;
    private static final int SERVICE_MICROPHONE = 5;
    private static final int SERVICE_INPUT = 6;
    private static final int SERVICE_SENSOR = 7;
    private static final int SERVICE_NAVIGATION = 8;
    private static final int SERVICE_MEDIA_PLAYBACK = 9;
    private static final int SERVICE_MEDIA_BROWSER = 10;
    private static final int SERVICE_PHONE_STATUS = 11;
    private static final int SERVICE_BLUETOOTH = 12;
    // KEYCODE_ROTARY_CONTROLLER of the projection protocol.
    private static final int KEYCODE_ROTARY_CONTROLLER = 65536;

    public static final int MSG_LOST_PHONE = 1;
    public static final int MSG_CALL_ON = 2;
    public static final int MSG_SHOW_HOME_ACTIVITY = 3;

    public ServerSocket serverSocket;
    public Transport transport;
    public TransportFactory.FactoryHandle transportHandle;
    public WirelessBootstrap bootstrap;
    public volatile ProjectionSession session;
    public Point screenSize;
    public Surface surface;
    public Rect surfaceSize;
    public WeakReference<MainActivity.ConnectionListener> activityRef = new WeakReference<>(null);

    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.ConnectionListener cb = activityRef.get();
            switch (msg.what) {
                case MSG_LOST_PHONE:
                    if (cb != null) {
                        cb.onDisconnected();
                    }
                    break;
                case MSG_CALL_ON:
                    if (cb != null) {
                        cb.showProgress(bootstrap.remoteName);
                    }
                    break;
                case MSG_SHOW_HOME_ACTIVITY:
                    // bring the activity up when it is not showing
                    if (cb == null) {
                        Intent intent = new Intent(AndroidAutoService.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        cb.onConnected();
                    }
                    break;
            }
        }
    };

    public final TransportFactory.Callback transportCallback = new TransportFactory.Callback() {
        @Override
        public void onConnected(Transport t) {
            Log.i(TAG, "transport connected");
            myApplication.appendLog("Android Auto transport connected");
            transport = t;
            startProjection(t);
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "transport disconnected");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channel = "com.example.autoservice";
        NotificationChannel notificationChannel = new NotificationChannel(channel, "Android Auto", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setContentTitle("Android Auto");
        builder.setContentText("Android Auto Service is running, connect bluetooth mobile to explore.");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        startForeground(1, notification);

        screenSize = UpdateHelper.getScreenSize(getApplicationContext());
        // round x and y down to even values
        screenSize.x &= (~1);
        screenSize.y &= (~1);
        ProjectionService.instance = this;
        bootstrap = new WirelessBootstrap(this);
        bootstrap.start2();
        Log.i(TAG, "AndroidAutoService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProjectionService.instance = null;
        bootstrap.stop();
        ProjectionSession s = session;
        if (s != null) {
            s.galReceiver.stop(Transport.StopReason.HU_BYEBYE);
        }
        if (transportHandle != null) {
            try {
                transportHandle.interrupt();
            } catch (InterruptedException e) {
                Log.w(TAG, "interrupted while closing the TCP server", e);
            }
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not close TCP server socket");
        }
        // the phone's connection is closed, as the bootstrap closes a replaced one
        if (transport != null) {
            transport.stopTransport(Transport.StopReason.HU_BYEBYE);
        }
        stopProjection();
        messageHandler.removeCallbacksAndMessages(null);
        Log.i(TAG, "AndroidAutoService onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendMessageDelayed(int what, long ms) {
        messageHandler.sendEmptyMessageDelayed(what, ms);
    }

    /**
     * The first bonded device the Bluetooth stack reports connected, or null.
     */
    public BluetoothDevice findConnectedDevice() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            return null;
        }
        for (BluetoothDevice dev : adapter.getBondedDevices()) {
            if (ConnectionBridge.isDeviceConnected(dev)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Builds the receiver with the session's car services on the transport and starts it.
     */
    public void startProjection(Transport t) {
        ProjectionSession s = new ProjectionSession(this, messageHandler);
        File dir = getFilesDir();
        GalReceiver.CarInfo carInfo = new GalReceiver.CarInfo("examplemake", "EXM", "2022", "ex0001",
                GalReceiver.DRIVER_SIDE_LEFT, "", "", "", "", true, 0, "Android Auto");
        s.galReceiver = new GalReceiver(s.appMessageListener, s.audioFocusHandler, s.modeIconReceiver,
                ProjectionReceiver.primary, s.byeByeHandler, messageHandler, carInfo,
                new File(dir, "aa_cert.pem").getPath(), new File(dir, "aa_key.pem").getPath(),
                new File(dir, "aa_trust.pem").getPath());
        s.videoSink = new VideoSink(s.videoListener, screenSize.x, screenSize.y);
        s.audioSinks[0] = addAudioSink(s, SERVICE_AUDIO_MEDIA, s.mediaAudioPlayer, Protos.AudioStreamType.AUDIO_STREAM_MEDIA, 48000, 2);
        s.audioSinks[1] = addAudioSink(s, SERVICE_AUDIO_GUIDANCE, s.guidanceAudioPlayer, Protos.AudioStreamType.AUDIO_STREAM_GUIDANCE, 16000, 1);
        s.audioSinks[2] = addAudioSink(s, SERVICE_AUDIO_SYSTEM, s.systemAudioPlayer, Protos.AudioStreamType.AUDIO_STREAM_SYSTEM_AUDIO, 16000, 1);
        s.audioRecorder.audioSource = s.audioSource;
        s.audioFocusHandler.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        s.audioFocusHandler.receiver = s.galReceiver;
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        s.bluetoothEndpoint = new BluetoothEndpoint(s.bluetoothListener, adapter.getAddress(), s.pairingMethods);

        s.galReceiver.registerCarService(SERVICE_VIDEO, s.videoSink);
        s.galReceiver.registerCarService(SERVICE_MICROPHONE, s.audioSource);
        s.galReceiver.registerCarService(SERVICE_INPUT, s.inputSource);
        s.galReceiver.registerCarService(SERVICE_SENSOR, s.sensorSource);
        s.galReceiver.registerCarService(SERVICE_NAVIGATION, s.navigationStatus);
        s.galReceiver.registerCarService(SERVICE_MEDIA_PLAYBACK, s.mediaPlaybackStatus);
        s.galReceiver.registerCarService(SERVICE_MEDIA_BROWSER, s.mediaBrowser);
        s.galReceiver.registerCarService(SERVICE_PHONE_STATUS, s.phoneStatus);
        s.galReceiver.registerCarService(SERVICE_BLUETOOTH, s.bluetoothEndpoint);
        s.inputSource.registerTouchScreen(screenSize.x, screenSize.y, Protos.TouchScreenType.CAPACITIVE.getNumber());
        s.inputSource.registerKeyCodes(new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_SEARCH, KEYCODE_ROTARY_CONTROLLER});
        session = s;
        if (surface != null) {
            startRenderer(s.videoRenderer);
        }
        s.galReceiver.start(t);
    }

    private AudioSink addAudioSink(ProjectionSession s, int service, AudioPlayer player,
                                   Protos.AudioStreamType type, int sampleRate, int channels) {
        AudioSink sink = new AudioSink(player);
        player.audioSink = sink;
        s.galReceiver.registerCarService(service, sink);
        sink.setAudioType(type);
        sink.setCodecType(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM);
        sink.addSupportedConfiguration(16, sampleRate, channels);
        return sink;
    }

    /**
     * Ends the current session: decoder, car services and receiver; the activity is told the phone
     * is gone.
     */
    public void stopProjection() {
        ProjectionSession s = session;
        if (s == null) {
            return;
        }
        session = null;
        // the phone comes back through the Bluetooth bootstrap, which its Wi-Fi connect status ended
        if (ProjectionService.instance == this)
            bootstrap.start2();
        stopRenderer(s.videoRenderer);
        s.galReceiver.destroy();
        transport = null;
        myApplication.appendLog("Android Auto projection stopped");
        sendMessageDelayed(MSG_LOST_PHONE, 0);
    }

    private void startRenderer(VideoRenderer renderer) {
        if (renderer.running.getAndSet(true)) {
            return;
        }
        try {
            renderer.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, screenSize.x, screenSize.y);
        renderer.codec.configure(format, surface, null, 0);
        renderer.codec.start();
        // Must be read after start(); the input thread indexes it by the dequeued buffer index.
        renderer.codecInputBuffers = renderer.codec.getInputBuffers();
        renderer.state = 1;
        renderer.outputThread = renderer.new DecodeOutputThread();
        renderer.outputThread.start();
        renderer.inputThread = renderer.new DecodeInputThread();
        renderer.inputThread.start();
    }

    private void stopRenderer(VideoRenderer renderer) {
        if (!renderer.running.getAndSet(false)) {
            return;
        }
        renderer.state = 3;
        renderer.inputThread.stopRequested.set(true);
        renderer.outputThread.stopRequested.set(true);
        try {
            renderer.inputThread.join();
            renderer.outputThread.join();
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted while stopping the decoder threads");
        }
        renderer.frameQueue.clear();
        renderer.codec.stop();
        renderer.codec.release();
        renderer.codec = null;
    }

    @Override
    public Point getDisplaySize() {
        return new Point(screenSize);
    }

    @Override
    public boolean isProjectionActive() {
        return session != null;
    }

    @Override
    public void onBluetoothDeviceConnected(Context context, BluetoothDevice device) {
        // The bootstrap polls findConnectedDevice itself.
        Log.i(TAG, "Bluetooth device connected:" + device.getName());
    }

    @Override
    public void onDisconnect() {
        // The bootstrap keeps accepting; nothing to re-poll.
    }

    @Override
    public void onSurfaceSizeChanged(MainActivity.ConnectionListener screenInfo, Rect surfaceSize) {
        this.activityRef = new WeakReference<>(screenInfo);
    }

    @Override
    public void onRotaryInput(int rotations) {
        ProjectionSession s = session;
        if (s != null) {
            s.inputSource.sendRelativeEvent(KEYCODE_ROTARY_CONTROLLER, rotations);
        }
    }

    @Override
    public void onSurfaceReady(Surface surface, Rect surfaceSize) {
        this.surface = surface;
        this.surfaceSize = surfaceSize;
        ProjectionSession s = session;
        if (s != null) {
            if (surface != null) {
                startRenderer(s.videoRenderer);
            } else {
                stopRenderer(s.videoRenderer);
            }
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        ProjectionSession s = session;
        return s != null && s.inputSource.sendKeyEvent(event);
    }

    @Override
    public boolean onMotionEvent(MotionEvent event) {
        ProjectionSession s = session;
        return s != null && s.inputSource.sendTouchEvent(event);
    }

    @Override
    public void setVideoFocus(int mode) {
        ProjectionSession s = session;
        if (s != null) {
            s.videoSink.setVideoFocus(mode, -1, true);
        }
    }

    @Override
    public void setNightMode(int mode) {
        ProjectionSession s = session;
        if (s != null) {
            s.sensorSource.reportNightModeData(mode == 2);
        }
    }
}
