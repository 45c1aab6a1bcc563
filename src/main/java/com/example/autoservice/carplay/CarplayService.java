/*
 * A foreground service that prepares the head unit for wireless phone projection and then carries
 * the connection through its states. onCreate starts the hotspot, registers receivers, picks a
 * connected bonded Bluetooth phone and hands screen sizes to CarplayNative. A single
 * ServiceHandler runs the flow through delayed messages. MSG_CHECK_START waits for a Bluetooth
 * phone and a live network before calling startConnection. MSG_MDNS_RECEIVED then polls until a
 * session is ready, configures the native core, starts the Bluetooth link and begins mDNS
 * discovery, and resolved services reach the native layer through discoveryListener.
 * onStatusChange reacts to later status values by scheduling UI updates, heartbeats, timeouts and
 * stall checks, all sharing status, bluetoothDevice, discovering and the static activeSession.
 */
package com.example.autoservice.carplay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.SurfaceRenderer;
import com.example.autoservice.myApplication;
import com.example.autoservice.myBroadcastReceiver;

import android.fxbridge.ConnectionBridge;

import app.dialog.ApDefaults;
import app.dialog.CleanupTask;

import app.carplay.link.BluetoothLink;
import app.carplay.link.MfiAuthenticator;
import app.carplay.link.NetworkMfiAuthenticator;
import app.carplay.link.UsbKeyTask;
import app.carplay.link.UsbSession;

import app.device.UpdateHelper;
import app.transport.AudioFocusHandler;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Extends ProjectionService, publishes itself as ProjectionService.instance while alive, and
 * implements its callbacks by forwarding input, surfaces and sizes to CarplayNative.
 */
public class CarplayService extends ProjectionService {
    /**
     * Static single-thread scheduler, so CleanupTask and each UsbKeyTask run off the main thread
     * one after another, in the order they were queued.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Compared in checkDeviceUuids against each service UUID the phone reports; a match ends the
     * scan early.
     */
    public static final UUID CarplayUUID = UUID.fromString("00000000-deca-fade-deca-deafdecacafe");
    /**
     * Set in onCreate or onBluetoothDeviceConnected; MSG_MDNS_RECEIVED waits while it is null and
     * then passes it to the Bluetooth ConnectThread.
     */
    public BluetoothDevice bluetoothDevice;
    public String bluetoothName = "";
    public final myBroadcastReceiver broadcastReceiver = new myBroadcastReceiver();
    public final SurfaceRenderer renderer = new SurfaceRenderer();
    /**
     * Starts empty and is replaced in onSurfaceSizeChanged; the handler reads it on every message
     * and skips UI forwarding once the activity is gone.
     */
    public WeakReference<MainActivity.ConnectionListener> activityRef = new WeakReference<>(null);
    public Point screenSize;
    /**
     * True while discovery is registered with NsdManager; it blocks a second discoverServices call
     * and decides whether stopServiceDiscovery may be called.
     */
    public boolean discovering = false;
    public NsdManager nsdManager;
    public BluetoothLink connector;
    /**
     * Last value passed to onStatusChange, where 3 and 4 mean connected and projecting; volatile
     * so a write is seen by readers on any thread.
     */
    public volatile int status = 0;
    /**
     * Static, so it outlives a single service instance; startConnection sets it to session, and
     * MSG_MDNS_RECEIVED needs it non-null and checks its subtype to decide readiness.
     */
    public static MfiAuthenticator activeSession = null;
    /**
     * Stays "car" when the device has no Bluetooth adapter, otherwise becomes the adapter name
     * that setWifiConfiguration receives.
     */
    public String deviceName = "car";
    /**
     * Read from preferences in onCreate, default 1, and passed unchanged to init_native.
     */
    public int audioChannel = 1;

    /**
     * Message codes handled by ServiceHandler; MSG_SONG_CHANGED and MSG_RX_TIMEOUT are also
     * forwarded to the activity listener with the same what value, so these numbers must stay
     * distinct.
     */
    private static final int MSG_LOST_PHONE = 1;
    private static final int MSG_CALL_ON = 2;
    private static final int MSG_SHOW_HOME_ACTIVITY = 3;
    private static final int MSG_SONG_CHANGED = 4;
    private static final int MSG_MDNS_RECEIVED = 6;


    private static final int MSG_BLUETOOTH_CONNECTED = 8;
    private static final int MSG_FINISH = 9;
    private static final int MSG_CARPLAY_ACTIVITY=10;
    private static final int MSG_RX_TIMEOUT=11;
    private static final int MSG_SEND_HEARTBEAT=12;
    private static final int MSG_CHECK_START=13;
    /**
     * Size chosen by CarplayNative.setScreenresolutions from supportedResolutions; getDisplaySize
     * returns a copy of it.
     */
    public Point negotiatedSize;
    /**
     * Indices into this array are what setResolutionIndex receives, so its order matters to the
     * native side.
     */
    public Point[] supportedResolutions;
    /**
     * Static, so the network interface dump in MSG_MDNS_RECEIVED is logged once per process rather
     * than once per poll.
     */
    public static boolean ifnameLogged = false;
    /**
     * Set by startConnection(true); because it is static it survives a service restart in the same
     * process, and onCreate then schedules MSG_CHECK_START to resume connecting.
     */
    public static boolean connectPending=false;
    @Override
    public void onCreate(){
        super.onCreate();
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String NOTIFICATION_CHANNEL_ID = "com.example.autoservice";
        String channelName = "CarPlay";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentTitle(channelName);
        notificationBuilder.setContentText("CarPlay Service is running, connect wifi mobile to explore.");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setContentIntent(pi);

        notificationBuilder.build();
        Notification notification = notificationBuilder.build();
        // Runs the service in the foreground under notification id 1 so the system keeps it alive
        // while it waits for a phone.
        startForeground(1, notification);


        // Masking off bit 0 turns an odd size such as 1281x721 into 1280x720; an already even size
        // is unchanged.
        screenSize = UpdateHelper.getScreenSize(getApplicationContext());
        // round x and y down to even values
        screenSize.x &=(~1);
        screenSize.y &=(~1);

        // Gives the native layer its files directory and package path before any other native call
        // in this method.
        CarplayNative.setDataPath(getFilesDir().getAbsolutePath(),getPackageCodePath());
        Log.i("CarplayService", "CarplayService onCreate");

        audioManager = (AudioManager) CarplayService.this.getSystemService(Context.AUDIO_SERVICE);
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        // Placeholder status that discoveryListener overwrites as discovery starts, finds,
        // resolves or fails.
        mdnsStatus = "MDNS:***";
        ProjectionService.instance = this;
        // The handler holds only a weak reference, so attaching here lets queued messages reach
        // this instance without keeping a destroyed service alive.
        handler.attach(this);


        @SuppressLint("WifiManagerPotentialLeak")
        final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager cm = (ConnectivityManager) CarplayService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        try{
            // Any exception from the hotspot start or the settings write is swallowed so onCreate
            // continues; if startHotspot throws, the soft AP timeout setting is not written.
            ConnectionBridge.startHotspot(wm, cm, 0,true);
            Settings.Global.putString(getContentResolver(), "soft_ap_timeout_enabled","0");
        }catch (Exception ignore){
        }
        // Created before any handler message can run, since MSG_RX_TIMEOUT, MSG_SEND_HEARTBEAT and
        // MSG_MDNS_RECEIVED all use connector.
        connector = new BluetoothLink(this);

        // These actions are routed to myBroadcastReceiver; the registration is undone in
        // onDestroy, so the two must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction("com.android.usb.USB_PERMISSION");
        registerReceiver(broadcastReceiver, filter);


        // look for connected device.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = null;
        // Takes the first bonded device that reports itself connected and stops there; with no
        // adapter or no such device, bluetoothName becomes "NO Device".
        if (adapter!=null) for (BluetoothDevice dev : adapter.getBondedDevices()){
            if(ConnectionBridge.isDeviceConnected(dev)){
                device = dev;
                CarplayService.checkDeviceUuids(device);
                Log.i("CarplayService", "Connected devices:"+device.getName());
                break;
            }
        }
        this.bluetoothDevice = device;
        this.bluetoothName = device==null?"NO Device":this.bluetoothDevice.getName();

        myApplication.appendLog("Bluetooth Connected:"+this.bluetoothName);

        String startInfo = String.format(Locale.US, "carplay onCreate screen size [%dx%d], softAP:%s", screenSize.x, screenSize.y,
                UpdateHelper.isWifiChipSupported(this));

        // The adapter is looked up again because the loop above only ran when it was non-null; its
        // name replaces the default deviceName.
        adapter = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter!=null){
            deviceName = adapter.getName();

        }
        myApplication.appendLog(startInfo);
        myApplication.addLog("Debug", startInfo+", Adapter:"+deviceName+";"+(adapter==null?null:adapter.getAddress()), 0);
        if (this.bluetoothDevice!=null){
            myApplication.addLog("Debug", "bluetooth:"+this.bluetoothName+","+this.bluetoothDevice.getAddress(), 0);
        }
        myApplication.appendLog(String.format(Locale.US, "Turn on SoftAP...  %s", UpdateHelper.isWifiChipSupported(this) ? "OK" : "OFF"));

        // Queued before configureSoftAp's UsbKeyTask, and the single-thread scheduler keeps that
        // order.
        scheduler.execute(new CleanupTask(this));

        configureSoftAp(getApplicationContext());

        // First readiness poll after 3 seconds; while its preconditions fail it reposts itself
        // every second.
        handler.sendEmptyMessageDelayed(MSG_MDNS_RECEIVED, 3000);
        UpdateHelper.saveScreenSize(getApplicationContext(), this.screenSize);
        this.supportedResolutions = UpdateHelper.getScreenSizes(getApplicationContext());
        // The native layer picks one size from the list; the result is what getDisplaySize
        // reports.
        this.negotiatedSize = CarplayNative.setScreenresolutions(this,this.supportedResolutions);
        SharedPreferences pref = getSharedPreferences("SP", 0);
        // The saved size is only logged here; the size in use comes from
        // UpdateHelper.getScreenSize above.
        String rs = pref.getString("screensize", "");

        this.audioChannel = pref.getInt("key_audio_channel", 1);


        myApplication.addLog("Debug", "screen size:"+rs, 1);
        // check bluetooth and network available
        if (connectPending||UpdateHelper.isNetworkMfi(getApplicationContext())){
            handler.sendEmptyMessageDelayed(MSG_CHECK_START, 1000);
        }
        // enable media button
        ComponentName rec = new ComponentName(getPackageName(), myBroadcastReceiver.class.getName());
        // The media button receiver component lets hardware media keys reach this session, and
        // setCallback routes them to onMediaButtonEvent.
        mediaSession = new MediaSessionCompat(this,"mbr",rec,null);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            @SuppressLint({"MissingPermission", "UnspecifiedImmutableFlag"})
            public boolean onMediaButtonEvent(Intent intent) {
                String action = intent.getAction();
                // A media button intent is consumed and returns true even when it carries no
                // KeyEvent; any other action returns false so default handling applies.
                if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        CarplayNative.onKeyEvent(event);
                    }
                    return true;
                }
                return false;
            }
        }, null);
    }

    /**
     * Logs the UUIDs the phone reports, or a not-found line when the list is null; when
     * CarplayUUID appears the method returns at once, so the list is logged only when no match
     * exists.
     */
    public static boolean checkDeviceUuids(BluetoothDevice device){
        ParcelUuid []uuids = device.getUuids();
        if (uuids==null){
            myApplication.addLog("Debug", "bluetooth uuids not found", 0);
        }else{
            StringBuilder sb = new StringBuilder(1024);
            for (ParcelUuid u: uuids){
                sb.append(u.toString());
                sb.append(';');
                if (u.getUuid().equals(CarplayUUID)){
                    return true;
                }
            }
            myApplication.appendLog("Bluetooth uuids:"+sb.toString());
            myApplication.addLog("Debug", "bluetooth uuids:"+sb.toString(), 0);
        }
        return true;
    }
    // start-up task: starts the saved mode's service when none runs
    public static void start(Context context){
        if (ProjectionService.instance == null) myBroadcastReceiver.startSavedService(context);
    }

    /**
     * Queues UsbKeyTask in mode 0 on the shared scheduler; onStatusChange queues mode 1 once a
     * connection comes up.
     */
    public static void configureSoftAp(Context context){
        scheduler.execute(new UsbKeyTask(context, 0));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy(){
        super.onDestroy();
        ProjectionService.instance = null;

        handler.attach(null);
        // Passing null removes every pending message and callback, including the repeating poll
        // and stall checks.
        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(this.broadcastReceiver);
        this.mediaSession.release();
        this.connector.stop();
        CarplayNative.init_stop();
        this.renderer.stop();
        this.session.release();
        activeSession = null;

        // Discovery is stopped only when it was started, because stopServiceDiscovery rejects a
        // listener that is not registered.
        if (discovering){
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
        Log.i("CarplayService", "CarplayService onDestroy");

    }
    @SuppressLint("HandlerLeak")
    public static class ServiceHandler extends Handler {
        public WeakReference<CarplayService> service;
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy detaches the service, the weak reference is empty and each message
            // is ignored.
            CarplayService app = service.get();
            if (app==null){
                return;
            }
            MainActivity.ConnectionListener cb = app.activityRef.get();
            // Stays -1 unless a case needs a retry; a positive value reposts that message one
            // second later, which is how the readiness and start checks poll.
            int newWhat = -1;

            switch (msg.what){
                case MSG_SONG_CHANGED:
                    if(cb!= null){
                        // A fresh Message is built because the incoming one is recycled by the
                        // looper after handleMessage returns; only obj is carried over.
                        Message fwdMsg = Message.obtain();
                        fwdMsg.what = MSG_SONG_CHANGED;
                        fwdMsg.obj = msg.obj;
                        cb.sendDelayed(fwdMsg,0);
                    }
                    break;
                case MSG_CALL_ON:
                    if (cb!=null){
                        // Shows the connecting phone's name in the activity when status reaches 3.
                        cb.showProgress(app.bluetoothName);
                    }
                    break;
                case MSG_LOST_PHONE:
                    if (cb!=null){
                        cb.onDisconnected();
                    }
                    break;
                case MSG_SHOW_HOME_ACTIVITY:
                    // bring the activity up when it is not showing
                    if(cb==null){
                        // The activity is started from a service context, which needs
                        // FLAG_ACTIVITY_NEW_TASK to open a task for it.
                        Intent intent = new Intent(app, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                    }
                    break;
                case MSG_BLUETOOTH_CONNECTED:
                    if (cb!=null){
                        cb.onConnected();
                    }
                    break;
                case MSG_RX_TIMEOUT:
                    // Five seconds passed in status 2 without the timer being cancelled, so the
                    // link, native core and session are torn down.
                    Log.i("CarplayService", "carplay:connecting timeout");
                    myApplication.addLog("Debug","carplay:connecting timeout", 0);
                    app.connector.stop();
                    CarplayNative.init_stop();
                    app.session.release();

                    // Pending heartbeats, retries and activity checks are dropped; a later
                    // disconnect or Bluetooth connection starts them again.
                    app.handler.removeCallbacksAndMessages(null);
                    if (app.discovering){
                        app.nsdManager.stopServiceDiscovery(app.discoveryListener);
                    }
                    // Cleared so the next ready pass of MSG_MDNS_RECEIVED can start discovery
                    // again.
                    app.discovering = false;
                    if (cb!= null){
                        Message timeout=Message.obtain();
                        timeout.what = MSG_RX_TIMEOUT;
                        // The activity listener gets its own MSG_RX_TIMEOUT 600 ms later, if the
                        // activity is still present.
                        cb.sendDelayed(timeout,600);
                    }

                    break;
                case MSG_MDNS_RECEIVED:
                    // All three must hold: a phone, an active session and Wi-Fi chip support.
                    // Otherwise the check repeats every second through newWhat.
                    if (app.bluetoothDevice!=null&&activeSession!=null&& UpdateHelper.isWifiChipSupported(app))
                    {
                        if(!ifnameLogged){
                            StringBuilder sb = new StringBuilder(512);
                            sb.append("ifname:");

                            try {
                                // Lists each interface that is up and not loopback with its
                                // addresses; a SocketException ends the listing, but the partial
                                // text is still logged.
                                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                                    if(ni.isLoopback()||(!ni.isUp())){
                                        continue;
                                    }
                                    final Enumeration<InetAddress> addrs = ni.getInetAddresses();
                                    sb.append('[');
                                    sb.append(ni.getName());
                                    sb.append(',');
                                    while(addrs.hasMoreElements()){
                                        final InetAddress addr = addrs.nextElement();
                                        sb.append(addr.toString());

                                    }
                                    sb.append("]\n");
                                }
                            }catch (SocketException e){
                                Log.e("AuthDevice", e.toString());
                            }
                            String txt = sb.toString();
                            Log.d("CarplayService", txt);
                            myApplication.addLog("Debug",txt, 0);
                            myApplication.appendLog(txt);
                            ifnameLogged = true;
                        }
                        // Ready means either a USB session on a paid device or a network
                        // authenticator whose certificate has been loaded. When not ready, nothing
                        // is reposted, and the check runs again only when onRegistered or
                        // onBluetoothDeviceConnected posts it.
                        boolean ready = (activeSession instanceof UsbSession && UpdateHelper.isPaidDevice(app.getApplicationContext())) ||
                                (activeSession instanceof NetworkMfiAuthenticator && MfiAuthenticator.certificate!=null);
                        if(ready){
                            byte []certificate = MfiAuthenticator.certificate;
                            SharedPreferences pref = app.getApplicationContext().getSharedPreferences("SP", 0);
                            // With connection type 1, an IPv6 link-local address is chosen for the
                            // native Wi-Fi config; for any other type ifName stays empty.
                            int activeConnection = pref.getInt("key_connType", 0);
                            String ifName = "", ifname2 = "";
                            if (activeConnection == 1) {
                                Enumeration<InetAddress> addrs;
                                HashMap<String, String> pairs = new HashMap<>();
                                try {
                                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                                        ifname2 = ni.getName();
                                        // Interfaces whose names start with "dummy" are skipped
                                        // along with loopback and down ones.
                                        if(ni.isLoopback()||(!ni.isUp())||ifname2.startsWith("dummy")){
                                            continue;
                                        }
                                        addrs = ni.getInetAddresses();
                                        while(addrs.hasMoreElements()){
                                            final InetAddress addr = addrs.nextElement();
                                            if(addr instanceof Inet6Address && addr.isLinkLocalAddress()){
                                                // Removes the host part and the scope suffix, so
                                                // "/fe80::1%ap0" becomes "fe80::1".
                                                String linklocal = addr.toString().replaceAll(".*/", "").replaceAll("%.*","");
                                                pairs.put(ni.getName(), linklocal);
                                                // Ends up holding the last link-local address seen,
                                                // which is the fallback when none of the preferred
                                                // interface names below has one.
                                                ifName = linklocal;
                                            }
                                        }
                                    }
                                } catch (SocketException e) {
                                    Log.e("AuthDevice", e.toString());
                                }
                                // prefer the link-local address of ap0, then wlan0, wlan1, wlan2
                                ifname2 = pairs.get("ap0");
                                if (ifname2 == null){
                                    ifname2 = pairs.get("wlan0");
                                    if (ifname2 == null){
                                        ifname2 = pairs.get("wlan1");
                                        if (ifname2==null){
                                            ifname2 = pairs.get("wlan2");
                                            if (ifname2 == null){
                                                // No preferred interface had a link-local address,
                                                // so the last one found, possibly empty, is used and
                                                // logged.
                                                myApplication.addLog("Debug", "ifname not found,default:"+ifName, 1);
                                            }else{
                                                ifName = ifname2;
                                            }
                                        }else{
                                            ifName = ifname2;
                                        }
                                    }else{
                                        ifName = ifname2;
                                    }
                                }else{
                                    ifName = ifname2;

                                }
                            }
                            String []apconfig;
                            String macconf;
                            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                            try{
                                // Element 0 is used as the SSID, element 1 as the passphrase and
                                // element 2 is parsed as the channel; any exception falls back to
                                // ApDefaults with channel "36".
                                apconfig = ConnectionBridge.readHotspotConfig(wm);

                            }catch (Exception ignore2){
                                // default
                                apconfig = new String[]{ApDefaults.apSsid,ApDefaults.apPassword,"36"};
                            }
                            // the passphrase is masked in the log
                            String []shownConfig = apconfig.clone();
                            // Masking a clone keeps the real passphrase in apconfig for the native
                            // call below.
                            shownConfig[1] = "***";
                            String txt = "apconfig:"+Arrays.toString(shownConfig);
                            Log.d("CarplayService", txt);
                            myApplication.addLog("Debug",txt, 1);
                            // bytes taken from the certificate
                            String mac1 = String.format("%02x", certificate[41]&0xff),
                                    mac2 = String.format("%02x", certificate[42]&0xff),
                                    mac3 = String.format("%02x", certificate[43]&0xff),
                                    mac4 = String.format("%02x", certificate[71]&0xff),
                                    mac5 = String.format("%02x", certificate[72]&0xff),
                                    mac6 = String.format("%02x", certificate[73]&0xff);
                            // Six bytes at fixed offsets are each formatted as two lowercase hex
                            // digits and joined without separators, so bytes 0x0a and 0xff give
                            // "0aff". The certificate must therefore hold at least 74 bytes.
                            macconf=mac1+mac2+mac3+mac4+mac5+mac6;

                            // Integer.parseInt throws on a non-numeric channel, which would end
                            // this message before the native core starts.
                            CarplayNative.setWifiConfiguration(apconfig[0],apconfig[1], Integer.parseInt(apconfig[2])
                                    ,2, app.deviceName, ifName, macconf);
                            // ready, init core
                            CarplayNative.init_native(app, certificate, certificate.length,app.audioChannel);
                            // start the Bluetooth link only once
                            BluetoothLink link = app.connector;
                            // getAndSet returns the old flag while setting it, so only the first
                            // pass that sees false creates and starts ConnectThread.
                            if (!BluetoothLink.started.getAndSet(true)) {
                                (link.connectThread = link.new ConnectThread(app.bluetoothDevice)).start();
                            }
                        }
                        // Discovery starts on the first ready pass and again only after a timeout
                        // or start failure has cleared discovering.
                        if (app.discovering==false && ready) {
                            app.nsdManager.discoverServices("_carplay-ctrl._tcp", NsdManager.PROTOCOL_DNS_SD, app.discoveryListener);
                            app.discovering = true;
                        }
                    }else{
                        newWhat = MSG_MDNS_RECEIVED;
                    }
                    break;
                case MSG_CARPLAY_ACTIVITY:
                    // Runs only while projecting; in any other status it does not reschedule,
                    // which ends the stall checks.
                    if (app.status == 4) {
                        // force a key frame while no new frames arrive, treat two stalls in a row as a disconnect
                        int frames = app.renderer.frameCount;
                        // With frameCount at 120 on two checks 4 seconds apart, stallCount goes to
                        // 1 and a key frame is forced; at 120 again on the next check, stallCount
                        // reaches 2 and status 0 is reported.
                        if (frames == app.lastFrameCount) {
                            CarplayNative.forceKeyFrame();
                            app.stallCount++;
                        } else {
                            app.stallCount = 0;
                            app.lastFrameCount = frames;
                        }
                        if (app.stallCount >= 2) {
                            app.onStatusChange(0);
                        }
                        // Reposted even after a stall reports status 0, but that next run sees
                        // status other than 4 and stops.
                        app.handler.sendEmptyMessageDelayed(MSG_CARPLAY_ACTIVITY, 4000);
                        app.session.release();
                    }
                    break;
                case MSG_FINISH:
                    if(cb!=null){
                        // Closes the activity held by the listener, if one is attached.
                        cb.activity.finish();
                    }
                    break;
                case MSG_SEND_HEARTBEAT:
                    // Sends one heartbeat; onStatusChange posts a fresh one each time status 2 is
                    // reported.
                    app.connector.sendHeartBeat(null);
                    break;
                case MSG_CHECK_START:{
                    // The check needs Wi-Fi chip support, at least one bonded device reporting
                    // itself connected, and a connected active network. If any of these is missing
                    // it retries every second.
                    boolean check = false;
                    if (UpdateHelper.isWifiChipSupported(app)){
                        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                        boolean bt = false;
                        if(adapter!=null){
                            for (BluetoothDevice dev : adapter.getBondedDevices()){
                                if(ConnectionBridge.isDeviceConnected(dev)){
                                    bt = true;
                                }
                            }
                        }

                        if(bt){
                            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo ni = cm.getActiveNetworkInfo();
                            if(ni!=null&&ni.isConnected()){
                                check = true;
                            }

                        }
                    }
                    if (check){
                        Log.i("CarplayService", "start connection");
                        // Everything needed is present, so the session reader starts and becomes
                        // activeSession for the readiness check.
                        app.startConnection(true);
                    }else{
                        newWhat = MSG_CHECK_START;

                    }
                    break;
                }
            }
            if (newWhat>0){
                this.sendEmptyMessageDelayed(newWhat, 1000);
            }
        }
        /**
         * Replaces the weak reference; passing null detaches the handler so pending messages are
         * ignored.
         */
        public void attach(CarplayService service){
            this.service = new WeakReference<>(service);
        }
    }

    /**
     * Holds the last resolved service as passed to CarplayNative.onBrowseHandler; the txtRecord
     * buffer is larger than the valid txtLength bytes.
     */
    public class MdnsServiceInfo{
        public String serviceName;
        public String serviceId;
        public int port;
        public byte[] txtRecord;
        public int txtLength;
    }

    /**
     * One shared instance that every resolution overwrites.
     */
    public final MdnsServiceInfo serviceInfo = new MdnsServiceInfo();
    /**
     * Discovery callbacks update mdnsStatus for display, and each found service is resolved and
     * handed to the native layer.
     */
    public final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        //  Called as soon as service discovery begins.
        @Override
        public void onDiscoveryStarted(String regType) {
            myApplication.appendLog("Network onDiscoveryStarted::" + regType);
            mdnsStatus = "MDNS:OK";
            myApplication.addLog("Debug", "MDNS OK", 1);
        }

        @Override
        public void onServiceFound(NsdServiceInfo service) {

            mdnsStatus = "MDNS:OK\u2713";
            // Each found service is resolved separately; only a successful resolution reaches the
            // native layer.
            nsdManager.resolveService(service, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    mdnsStatus = "MDNS:RES FAILED";
                }

                @Override
                public void onServiceResolved(NsdServiceInfo info) {
                    int port = info.getPort();
                    myApplication.appendLog("Phone found " + info.getServiceName()+','+info.getServiceType()+','+port);
                    Log.i("carplayPlugin", "Phone found " + info.getServiceName()+','+info.getServiceType()+','+port);
                    // Resolved services whose reported type differs from this exact string are
                    // ignored after being logged.
                    if(!"._carplay-ctrl._tcp".equals(info.getServiceType())) {
                        return;
                    }
                    // Keeps the session alive when a phone is seen and projection is not yet
                    // active.
                    if (!isProjectionActive()){
                        activeSession.keepAlive();
                    }
                    // A phone answered, so the pending 5-second connect timeout from status 2 is
                    // cancelled.
                    handler.removeMessages(MSG_RX_TIMEOUT);
                    Map<String,byte[]> att = info.getAttributes();
                    int p = 0;
                    // The TXT record is rebuilt into this buffer; entries that do not fit are
                    // dropped, so the record is capped at 1024 bytes.
                    byte[] txt = new byte[1024];
                    String MAC = "E4:9A:DC:61:71:8E";// default when the TXT record has no id
                    // rebuild the TXT record as length-prefixed key=value entries
                    for (Map.Entry<String, byte[]>e : att.entrySet()){
                        String k = e.getKey();
                        byte[] vb = e.getValue();
                        byte []kb = k.getBytes(StandardCharsets.US_ASCII);
                        // Key bytes, one separator byte and value bytes: key "id" with a 17-byte
                        // value gives 2+1+17=20, stored after a length byte, so p advances by 21.
                        int entryLength = (vb==null?0:vb.length)+kb.length+1;
                        // An entry longer than 255 bytes cannot fit its one-byte length, and one
                        // that would pass the buffer end is skipped whole, never truncated.
                        if (entryLength > 0xff || p + 1 + entryLength > txt.length){
                            continue;
                        }
                        txt[p++] = (byte) entryLength;
                        // The value of the "id" key becomes the service id; without one the fixed
                        // default above is used.
                        if("id".equals(k) && vb!=null){
                            MAC = new String(vb, StandardCharsets.US_ASCII);
                        }
                        System.arraycopy(kb, 0, txt, p, kb.length);
                        p+=kb.length;
                        // The separator byte between key and value; entries with a null value end
                        // right after it.
                        txt[p++] = 0x3d;
                        if(vb!=null){
                            System.arraycopy(vb, 0, txt, p, vb.length);
                            p+=vb.length;
                        }
                    }
                    serviceInfo.serviceName = info.getServiceName();
                    serviceInfo.serviceId = MAC;
                    serviceInfo.port = port;
                    serviceInfo.txtRecord = txt;
                    serviceInfo.txtLength = p;

                    mdnsStatus = "MDNS:"+serviceInfo.serviceName;
                    myApplication.appendLog("device Id:"+MAC);
                    // Gives the native browser the name, id, interface "ap0", port and the first
                    // txtLength bytes of the rebuilt record.
                    CarplayNative.onBrowseHandler(serviceInfo.serviceName, serviceInfo.serviceId, "ap0",serviceInfo.port,serviceInfo.txtRecord,serviceInfo.txtLength);
                    myApplication.addLog("Debug","MDNS DEV:"+serviceInfo.serviceName+","+serviceInfo.serviceId, 1);

                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            // Only the status text changes; discovering is cleared by the timeout path, not here.
            mdnsStatus = "MDNS:STOP";
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            myApplication.appendLog("Network onStartDiscoveryFailed, FAILED");

            mdnsStatus = "MDNS:ERROR";
            // Cleared so the next ready pass of MSG_MDNS_RECEIVED tries to start discovery again.
            discovering = false;
            myApplication.addLog("Debug", "MDNS ERROR", 1);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            mdnsStatus = "MDNS:FAILED";
        }
    };

    /**
     * Built during field initialization, before onCreate runs, so session below can receive it; it
     * has no service until attach is called.
     */
    public final ServiceHandler handler = new ServiceHandler();
    /**
     * The network session that startConnection starts and publishes as activeSession, and that the
     * timeout and onDestroy release.
     */
    public final NetworkMfiAuthenticator session = new NetworkMfiAuthenticator(this,this.handler);
    /**
     * Only logs focus changes for the ducking stream.
     */
    public final AudioManager.OnAudioFocusChangeListener duckFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i("CarplayService", "duckListener onAudioFocusChange:"+AudioFocusHandler.audioFocusName(focusChange));
            myApplication.appendLog("duckListener onAudioFocusChange "+AudioFocusHandler.audioFocusName(focusChange));

        }
    };
    public MediaSessionCompat mediaSession;
    /**
     * On permanent focus loss, a pause press and release are sent to the native layer so the phone
     * stops playback.
     */
    public final AudioManager.OnAudioFocusChangeListener mediaFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i("CarplayService", "mediaListener onAudioFocusChange:"+AudioFocusHandler.audioFocusName(focusChange));
            myApplication.appendLog("mediaListener onAudioFocusChange "+AudioFocusHandler.audioFocusName(focusChange));

            if(focusChange== AudioManager.AUDIOFOCUS_LOSS){
                CarplayNative.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
                CarplayNative.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
            }

        }
    };
    public AudioManager audioManager;

    // Carplay Native  bridge ///////////////////////////
    @Override
    public void onSurfaceReady(Surface surface, Rect rect){
        if (this.status==3||this.status==4) {
            this.renderer.updateSurface(surface,rect);
        }else{
            this.renderer.updateSurface(null,rect);
        }
        if(surface!=null&&renderer.frameCount>5){
            CarplayNative.forceKeyFrame();
        }
    }
    /**
     * Frame count at the previous stall check and the number of checks in a row without new
     * frames.
     */
    public int lastFrameCount, stallCount;
    /**
     * Stores the status, then branches. Statuses 3 and 4 cancel heartbeat and timeout and update
     * the UI, 0 reports a lost phone, and 2 rearms the heartbeat and timeout.
     */
    public void onStatusChange(int status){
        myApplication.appendLog("carplay onStatusChange:"+ CarplayNative.statusString(status));
        myApplication.addLog("Debug", "carplay:"+ CarplayNative.statusString(status), 1);
        this.status = status;
        // 3: connected, 4: projecting
        if (status==3 || status==4) {
            // Sent with no delay; the handler opens the activity only when no listener is
            // attached.
            handler.sendEmptyMessageDelayed(MSG_SHOW_HOME_ACTIVITY,0);
            handler.removeMessages(MSG_SEND_HEARTBEAT);
            handler.removeMessages(MSG_RX_TIMEOUT);
            if (status==3)
                handler.sendEmptyMessageDelayed(MSG_CALL_ON,200);
            if (status == 4){
                handler.sendEmptyMessageDelayed(MSG_BLUETOOTH_CONNECTED,200);
                // Any pending stall check is removed before a new one is scheduled, so at most one
                // runs every 4 seconds.
                handler.removeMessages(MSG_CARPLAY_ACTIVITY);
                handler.sendEmptyMessageDelayed(MSG_CARPLAY_ACTIVITY, 4000);
            }
            // Only the first connection while the session is inactive activates it and queues
            // UsbKeyTask mode 1; later status 3 or 4 reports skip this.
            if(!mediaSession.isActive()) {
                mediaSession.setActive(true);
                scheduler.execute(new UsbKeyTask(this, 1));
            }
        }else if(status== 0){
            handler.sendEmptyMessageDelayed(MSG_LOST_PHONE,0);
            // The renderer stops right away; the activity learns of the loss through
            // MSG_LOST_PHONE.
            this.renderer.stop();
        }else if(status == 2){
            handler.removeMessages(MSG_SEND_HEARTBEAT);
            // Each status 2 report pushes the heartbeat back to 1.2 seconds and the timeout back
            // to 5 seconds, so the timeout fires only when status 2 is not reported again.
            handler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 1200);
            // maybe got stuck?
            handler.removeMessages(MSG_RX_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_RX_TIMEOUT,1000*5);
        }

        if (status == 4){
            // check resolution
            int index = findResolutionIndex(this.screenSize);
            if (index>=0){
                CarplayNative.setResolutionIndex(index);
            }

        }
    }

    /**
     * Linear search using Point.equals, which compares x and y; with a list of 800x480 and
     * 1280x720, 1280x720 gives 1 and 1024x600 gives -1.
     */
    public final int findResolutionIndex(Point resolution){
        for (int i=0;i<supportedResolutions.length; i++){
            if(supportedResolutions[i].equals(resolution)){
                return i;
            }
        }
        return -1;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onBluetoothDeviceConnected(Context context, BluetoothDevice device){
        String devName = device.getName();
        Log.i("CarplayService", "Bluetooth device connected:"+devName);
        myApplication.appendLog("Bluetooth connected:" + devName);
        if(ConnectionBridge.isDeviceConnected(device)){
            CarplayService.checkDeviceUuids(device);
            myApplication.addLog("Debug","bluetooth:"+devName+","+device.getAddress(), 0);
            this.bluetoothDevice = device;
            this.bluetoothName = device.getName();
            handler.removeMessages(MSG_MDNS_RECEIVED);
            handler.sendEmptyMessageDelayed(MSG_MDNS_RECEIVED,0);

        }

    }
    @Override
    public void onRotaryInput(int value){
        // not used
    }
    @Override
    public Point getDisplaySize(){
        // A copy, so callers cannot change negotiatedSize.
        return new Point(this.negotiatedSize);
    }
    @Override
    public void onSurfaceSizeChanged(MainActivity.ConnectionListener callback, Rect surface){
        this.activityRef = new WeakReference<>(callback);
        if(callback!=null){
            String debugStr;
            Point dp = new Point(surface.width(), surface.height());
            debugStr="onResume screen size "+ surface.toString();

            Log.d("CarplayService", debugStr);
            // round x and y down to even values
            dp.x &= (~1);
            dp.y &= (~1);
            if(!screenSize.equals(dp)){
                screenSize.set(dp.x, dp.y);
                myApplication.appendLog(debugStr);
                int index = findResolutionIndex(dp);
                if(index>=0) {
                    CarplayNative.setResolutionIndex(index);
                }else{
                        // ask the activity to restart the service
                        Message restart = Message.obtain();
                        // The message carries the service class in obj for the activity's restart
                        // handler.
                        restart.what = MainActivity.MainHandler.TYPE_START_SERVICE;
                        restart.obj = CarplayService.class;
                        callback.sendDelayed(restart, 0);

                        Log.i("CarplayService", "restart carplay service.");
                }
                UpdateHelper.saveScreenSize(this, dp);
            }

        }else {
            Log.d("CarplayService", "activity going to background");
        }

    }
    @Override
    public void onDisconnect(){
        // After a disconnect, the Bluetooth-and-network check polls again until startConnection
        // can run.
        handler.sendEmptyMessageDelayed(MSG_CHECK_START, 0);
    }
    @Override
    public void onRegistered(){
        // the readiness check runs again, now with the paid state
        handler.removeMessages(MSG_MDNS_RECEIVED);
        // Posted with no delay after removing any pending poll, so only one readiness chain runs.
        handler.sendEmptyMessageDelayed(MSG_MDNS_RECEIVED,0);
    }
    // Carplay Service Facade  ///////////////
    @Override
    public boolean onKeyEvent(KeyEvent event){
        return CarplayNative.onKeyEvent(event);
    }
    @Override
    public boolean onMotionEvent(MotionEvent evt){
        int x,y;
        x = (int) evt.getX();
        y = (int) evt.getY();
        int action = 0;
        int action2 = evt.getAction();
        if(action2==MotionEvent.ACTION_DOWN || action2 == MotionEvent.ACTION_MOVE)
            action = 1;
        CarplayNative.onTouchEvent(x,y, action);
        return false;
    }
    @Override
    public boolean isProjectionActive(){
        // Projecting means status 4; status 3 alone does not count.
        return status == 4;
    }
    /**
     * Enabling marks a connection as pending even while projecting but then changes nothing more.
     * Otherwise it stops the link and native core before starting the reader, so a new session
     * never overlaps an old one. Disabling releases the session and clears activeSession.
     */
    public void startConnection(boolean enable){
        if(enable){
            connectPending = true;
            if(isProjectionActive()) return;
            this.connector.stop();
            CarplayNative.init_stop();
            this.session.startReader();
            activeSession = session;
        }else{
            this.session.release();
            activeSession = null;
        }
    }

}
