/*
 * Runs the foreground service that hosts the native mirroring receiver and relays its events to
 * the UI. Native callbacks reach onStatusChangeCallback, onVideoSizeChanged and the audio methods
 * through AirScreenNative. Status changes become AirScreenHandler messages, which launch
 * MainActivity and call the listener that the activity registers through onSurfaceSizeChanged.
 * screenSize is set in onCreate and updated by onSurfaceSizeChanged, and fitToScreen scales video
 * against it. lastSize keeps the last raw video size so that getDisplaySize can recompute the fit.
 * onCreate starts the native side as its last step, after the handler, screenSize and listeners
 * exist.
 */
package com.example.autoservice.airscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fxbridge.ConnectionBridge;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.SurfaceRenderer;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.myApplication;
import com.example.autoservice.myBroadcastReceiver;

import app.device.UpdateHelper;
import app.transport.AudioFocusHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import androidx.core.app.NotificationCompat;

public class AirScreenService extends ProjectionService {
    private static final String TAG = "AirScreenService";

    /**
     * Holds the last native status. It is written after the handler messages are queued, and
     * isProjectionActive reads it.
     */
    public int connectionState = AirScreenNative.DISCONNECTED;
    /**
     * Held weakly so that a closed activity is not kept alive. get returns null until
     * onSurfaceSizeChanged supplies a listener.
     */
    public WeakReference<MainActivity.ConnectionListener> activityCallback = new WeakReference<>(null);
    /**
     * Null until onCreate, which fills it before the native side starts.
     */
    public Point screenSize;

    public NsdManager nsdManager;
    // cleared when discovery fails to start: NsdManager then no longer holds the listener
    public boolean discovering = false;
    public AudioManager audioManager;

    public final myBroadcastReceiver mediaReceiver = new myBroadcastReceiver();
    public final SurfaceRenderer renderer = new SurfaceRenderer();

    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = "com.example.autoservice";
        NotificationChannel notificationChannel = new NotificationChannel(channel, "Air Screen", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setContentTitle("Air Screen");
        builder.setContentText("Air Screen Service is running, connect wifi mobile to explore.");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        builder.build();
        Notification notification = builder.build();
        int notificationId = 1;
        // Must be reached soon after launch, because startSavedService starts this service with
        // startForegroundService.
        startForeground(notificationId, notification);

        mdnsStatus = "MDNS:***";
        // Publishes the instance so that myBroadcastReceiver can forward media keys and Bluetooth
        // events. onDestroy clears it.
        ProjectionService.instance = AirScreenService.this;
        // The handler holds the service weakly, so messages handled after onDestroy find null and
        // are dropped.
        handler.service = new WeakReference<>(AirScreenService.this);
        UpdateHelper.getVersionCode(getApplicationContext());

        // instance was just set to this, so this reads the service's own audio manager.
        audioManager = (AudioManager)ProjectionService.instance.getSystemService(AUDIO_SERVICE);
        nsdManager = (NsdManager)getSystemService(NSD_SERVICE);
        // Discovery results only update mdnsStatus; found and lost services are ignored.
        nsdManager.discoverServices("_x5_gw._tcp",NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        discovering = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.android.usb.USB_PERMISSION");
        // Unregistered in onDestroy. Actions in this filter that have no branch in the receiver
        // are only logged.
        registerReceiver(mediaReceiver, filter);

        ComponentName receiverName = new ComponentName(getPackageName(), myBroadcastReceiver.class.getName());
        ((AudioManager)getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(receiverName);

        File destDir = UpdateHelper.appDir;
        myApplication.appendLog("Storage:"+destDir.getAbsolutePath()+", exist:"+destDir.exists());

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectionBridge.getHotspotState(wifiManager);

        Log.i(TAG, "AirScreenService onCreate");
        myApplication.addLog("Debug", "airplay onCreate, softAP:" + UpdateHelper.isWifiChipSupported(this), 0);
        // The screen size must be read before start, because start passes it to nativeInit and
        // later callbacks use it in fitToScreen.
        screenSize = UpdateHelper.getScreenSize(getApplicationContext());
        AirScreenNative.start(this, screenSize.x, screenSize.y, getPackageCodePath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProjectionService.instance = null;
        // Clearing the weak reference and then removing queued messages keeps a pending status
        // message from launching MainActivity after destruction.
        handler.service = new WeakReference<>(null);
        handler.removeCallbacksAndMessages(null);

        AirScreenNative.stop();
        renderer.stop();
        unregisterReceiver(mediaReceiver);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), myBroadcastReceiver.class.getName()));
        // Skipped when discovery failed to start.
        if (discovering)
            nsdManager.stopServiceDiscovery(discoveryListener);
        Log.i(TAG, "AirScreenService onDestroy");
        myApplication.addLog("Debug", "airplay onDestroy, softAP:" + UpdateHelper.isWifiChipSupported(this), 0);
    }

    @Override
    public void onDisconnect() {
        // Runs nativeInit again only if the native side has been stopped. Otherwise it just points
        // the callbacks back at this service.
        AirScreenNative.start(this, screenSize.x, screenSize.y, getPackageCodePath());
    }

    @Override
    public void onRegistered() {
        // Registration takes the same path as a disconnect and makes sure the native receiver is
        // running.
        onDisconnect();
    }

    @Override
    public void onBluetoothDeviceConnected(Context context, BluetoothDevice device) {
    }

    @Override
    public Point getDisplaySize() {
        // Fits the last raw video size to the current screen. Before the first video size arrives
        // this uses 100x100, so a 1280x720 screen gives 720x720.
        return fitToScreen(lastSize.x, lastSize.y);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Returning false reports every key event as unhandled.
        return false;
    }

    @Override
    public boolean onMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isProjectionActive() {
        // Only CONNECTED counts as active; CONNECTING does not.
        return connectionState == AirScreenNative.CONNECTED;
    }

    @Override
    public void onRotaryInput(int scrollAmount) {
    }

    @Override
    public void onSurfaceSizeChanged(MainActivity.ConnectionListener cb, Rect rect) {
        // The listener is stored even when it is null, which drops the activity's listener when it
        // goes to the background.
        activityCallback = new WeakReference<>(cb);
        if (cb != null) {
            // Width and height start as rect.right and rect.bottom, so a left or top inset counts
            // toward them unless it exceeds 300. Example: (0,80)-(1280,720) gives 1280x720, while
            // (0,400)-(1280,1000) gives 1280x600.
            Point newSize = new Point(rect.right, rect.bottom);
            if (rect.left > 300) {
                newSize.x = rect.width();
            }
            if (rect.top > 300) {
                newSize.y = rect.height();
            }
            Log.d(TAG, String.format(Locale.US, "activity onResume screen size [%dx%d]", newSize.x, newSize.y));
            // Updates the shared point in place, so later fitToScreen calls and any later
            // AirScreenNative.start see the new size.
            screenSize.set(newSize.x, newSize.y);
        } else
            Log.d(TAG, "activity exit background");
    }

    @Override
    public void onSurfaceReady(Surface surface, Rect rect) {
        renderer.updateSurface(surface, rect);
    }

    /**
     * Scales the video to fit inside screenSize while keeping its aspect ratio. One side stays at
     * the screen size and the other shrinks, truncated to an int. On a 1280x720 screen, 1920x1080
     * gives 1280x720 and 720x1280 gives 405x720. On a 720x1280 screen, 1920x1080 gives 720x405.
     */
    public final Point fitToScreen(int videoWidth, int videoHeight) {
        // The ratio is height over width, so a value above 1 means a portrait video.
        float videoRatio = (float)videoHeight / (float)videoWidth;
        int realWidth = screenSize.x;
        int realHeight = screenSize.y;
        float realRatio = (float)(realHeight) / (float)(realWidth);

        if (realWidth > realHeight) {
            // landscape screen
            if (videoWidth < videoHeight) {
                // A portrait video on a landscape screen keeps the full screen height and narrows
                // the width.
                realWidth = (int)((float)(realHeight)/videoRatio);
            } else {
                // A video that is relatively taller than the screen is limited by height.
                // Otherwise it is limited by width.
                if (videoRatio > realRatio) {
                    realWidth = (int)((float)(realHeight)/videoRatio);
                } else {
                    realHeight = (int)((float)(realWidth)*videoRatio);
                }
            }
        } else {
            // portrait screen
            if (videoWidth > videoHeight) {
                // A landscape video on a portrait screen keeps the full width and shortens the
                // height.
                realHeight = (int)((float)(realWidth)*videoRatio);
            } else {
                if (videoRatio > realRatio) {
                    realWidth = (int)((float)(realHeight)/videoRatio);
                } else {
                    realHeight = (int)((float)(realWidth)*videoRatio);
                }
            }
        }

        return new Point(realWidth, realHeight);
    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        Point newSize = fitToScreen(videoWidth, videoHeight);
        // Stores the raw video size, not the fitted one, so getDisplaySize can refit it after
        // screenSize changes.
        lastSize.set(videoWidth, videoHeight);
        MainActivity.ConnectionListener cb = activityCallback.get();
        if(cb != null)
        {
            // The fitted size goes to the activity as a surface-size message with no delay.
            // Without a listener only lastSize changes.
            Message message = Message.obtain();
            message.what = MainActivity.MainHandler.TYPE_CHANGE_SURFACE_SIZE;
            message.obj = newSize;
            cb.sendDelayed(message, 0);
        }
    }

    public void onAudioStart(long sessionID, int sampleRate) {
        Log.i(TAG, "create new AudioTrack on session "+sessionID);
        // Requests music-stream focus at each session start. sampleRate is not used.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void onAudioEnd(long sessionID) {
        Log.i(TAG, "destroy AudioTrack on session "+sessionID);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    public void onStatusChangeCallback(int status) {
        myApplication.addLog("Debug", "airplay:"+AirScreenNative.statusString(status), 1);

        // Both states queue the activity launch at 0 ms, and the state message follows 200 ms
        // later, so it is handled after the launch.
        if (status == AirScreenNative.CONNECTED || status == AirScreenNative.CONNECTING) {
            handler.sendEmptyMessageDelayed(AirScreenHandler.MSG_LAUNCH_ACTIVITY, 0);
            if (status == AirScreenNative.CONNECTED)
                handler.sendEmptyMessageDelayed(AirScreenHandler.MSG_ACTIVITY_CONNECTED, 200);
            if (status == AirScreenNative.CONNECTING)
                handler.sendEmptyMessageDelayed(AirScreenHandler.MSG_ACTIVITY_CONNECTING, 200);
        } else if (status == AirScreenNative.DISCONNECTED) {
            handler.sendEmptyMessageDelayed(AirScreenHandler.MSG_ACTIVITY_DISCONNECTED, 0);
            // Only a disconnect stops the renderer. Unknown status values only update
            // connectionState.
            renderer.stop();
        }

        connectionState = status;
    }

    /**
     * Created as a field during service construction with no looper argument, so it runs on the
     * looper of the constructing thread.
     */
    public static class AirScreenHandler extends Handler {
        static final int MSG_ACTIVITY_DISCONNECTED   = 1;
        static final int MSG_ACTIVITY_CONNECTING     = 2;
        static final int MSG_LAUNCH_ACTIVITY         = 3;
        static final int MSG_ACTIVITY_CONNECTED      = 8;
        public WeakReference<AirScreenService> service;

        @Override
        public void handleMessage(Message message) {
            // Messages that arrive before onCreate or after onDestroy find no service and are
            // ignored.
            AirScreenService airScreenService = service.get();
            if (airScreenService != null) {
                MainActivity.ConnectionListener cb = airScreenService.activityCallback.get();
                switch (message.what) {
                    case MSG_ACTIVITY_DISCONNECTED:{
                        if (cb != null)
                            cb.onDisconnected();
                        break;
                    }
                    case MSG_ACTIVITY_CONNECTING:{
                        if (cb != null)
                            MainActivity.setProgressVisible(cb.activity, true, "");
                        break;
                    }
                    case MSG_LAUNCH_ACTIVITY:{
                        Intent intent = new Intent(airScreenService, MainActivity.class);
                        // NEW_TASK is required because the activity is started from a service
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        airScreenService.startActivity(intent);
                        break;
                    }
                    case MSG_ACTIVITY_CONNECTED:{
                        if (cb != null)
                            cb.onConnected();
                        break;
                    }
                }
            }
        }
    }
    public final AirScreenHandler handler = new AirScreenHandler();
    /**
     * Starts at 100x100 so that getDisplaySize has a size before the first video size arrives.
     */
    public final Point lastSize = new Point(100, 100);

    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG, "AirPlay onAudioFocusChange:"+AudioFocusHandler.audioFocusName(focusChange));
            // Only a permanent loss gives up focus. Transient losses are only logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
                audioManager.abandonAudioFocus(audioFocusListener);
        }
    };

    public final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener(){
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            // Discovery failure is reported only through mdnsStatus.
            mdnsStatus = "MDNS:ERROR";
            discovering = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            mdnsStatus = "MDNS:OK";
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            mdnsStatus = "MDNS:STOP";
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
