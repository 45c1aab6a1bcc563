/*
 * Runs the CarPlay service under Robolectric through its licence gate. The before-method fakes a
 * bonded, connected iPhone. The session reaches the native core, played by ShadowCarplayNative,
 * only once it has either a USB key certificate plus a registered device code, or a network
 * licence certificate. Local MfiAuthServer and OrderServer instances answer licence and order
 * requests, and the buy, privacy, connecting, register and adjust dialogs are clicked as a user
 * would click them. Past the gate, tests push status, frames, touches, keys, audio focus and mDNS
 * results through the service and check what the activity and the core receive.
 */
package com.example.autoservice.carplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.TestSupport;
import com.example.autoservice.myApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import app.carplay.link.MfiAuthServer;
import app.carplay.link.MfiAuthenticator;
import app.carplay.link.NetworkMfiAuthenticator;
import app.carplay.link.ShadowUsbKey;
import app.carplay.link.UsbSession;
import app.device.OrderServer;
import app.device.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class CarplayTest {
    public MainActivity activity;
    ServiceController<CarplayService> serviceController;
    CarplayService service;

    /** The phone paired and connected over Bluetooth; a new process (the statics start cleared). */
    @Before
    public void pairPhone() {
        ShadowCarplayNative.reset(); // Robolectric resets only its own shadows' state between tests
        // connectPending and the certificate are static, so clearing them keeps an earlier test's
        // values from leaking in.
        CarplayService.connectPending = false;
        MfiAuthenticator.certificate = null;
        Context ctx = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(phone).setName("iPhone");
        shadowOf(phone).setConnected(true);
        // The bonded set holds only this phone, named iPhone and marked connected.
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
    }

    /** The launcher, its mode chooser's CarPlay button, the service it starts, the activity attached to it. */
    void startFromModeChooser() throws Exception {
        activity = TestSupport.launch();
        serviceController = TestSupport.startFromModeChooser(activity, R.id.ButtonCarplay, CarplayService.class);
        service = serviceController.get();
        // the USB key check runs on the service's scheduler
        CarplayService.scheduler.submit(() -> { }).get();
        // The empty task's get() above blocks until the scheduler has reached it, after the key
        // check queued before it. Five seconds of main-looper time then let the posted start-up
        // and gate work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @After
    public void stopService() {
        // Destroyed only while it is still the registered instance, so a service already destroyed
        // or replaced is left alone.
        if (service != null && ProjectionService.instance == service)
            serviceController.destroy();
    }

    @Test
    public void withoutLicenceTheSessionHoldsAtTheGate() throws Exception {
        startFromModeChooser();
        assertSame(service, ProjectionService.instance);
        assertNull(CarplayService.activeSession);
        assertFalse(ShadowCarplayNative.running);
        assertFalse(service.discovering);
        // With neither a key nor a licence flag, no session is chosen, the core is not started and
        // discovery stays off, and the reason is logged.
        assertTrue(myApplication.logBuffer.toString().contains("USB key: not found, no CarPlay session without a licence"));
    }

    @Test
    public void networkLicenceWhoseCertificateIsRefusedHoldsAtTheGate() throws Exception {
        try (MfiAuthServer server = new MfiAuthServer()) {
            // what a payment leaves (PaymentResultTask): the network licence flag
            RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("networkmfi", 1).commit();
            startFromModeChooser();
            // The networkmfi flag selects the network authenticator instead of a USB session.
            assertTrue(CarplayService.activeSession instanceof NetworkMfiAuthenticator);
            // Polls the log for up to 250 × 20 ms = 5 s while the request to the local server runs
            // on another thread.
            for (int i = 0; i < 250 && !myApplication.logBuffer.toString().contains("network MFi: refused"); i++)
                Thread.sleep(20);
            assertTrue(myApplication.logBuffer.toString().contains("network MFi: refused by the server"));
            // The server saw the device's user id in the request.
            assertEquals(UpdateHelper.getUserId(), server.lastDeviceId);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            // After two more seconds of main looper, the core is still not running.
            assertFalse(ShadowCarplayNative.running);
        }
    }

    /** The pay button (shown while unlicensed) opens the buy dialog (MainActivity msg 1); its trial button clicked. */
    AlertDialog clickTrialButton() {
        // The pay button's click is handled through the main looper, so the looper is run before
        // buyDialog is read.
        activity.findViewById(R.id.button_pay).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog buy = activity.buyDialog;
        buy.findViewById(R.id.button_applying).performClick();
        shadowOf(getMainLooper()).idle();
        // The trial button closes the buy dialog and clears the activity's reference to it.
        assertFalse(buy.isShowing());
        assertNull(activity.buyDialog);
        return buy;
    }

    @Test
    public void trialAsksForPrivacyFirstThenConnectsAtTheGateUntilCancelled() throws Exception {
        try (MfiAuthServer server = new MfiAuthServer()) {
            startFromModeChooser();
            AlertDialog buy = clickTrialButton();
            // The latest dialog shown is taken as the privacy dialog, which must differ from the
            // buy dialog.
            AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Without the privacy mark, the trial opens the privacy dialog instead of connecting,
            // so nothing is pending and no session exists.
            assertNotSame(buy, privacy);
            assertTrue(privacy.isShowing());
            assertEquals(activity.getString(R.string.privacy_accetp), privacy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertFalse(CarplayService.connectPending);
            assertNull(CarplayService.activeSession);
            privacy.dismiss();

            // what accepting the privacy statement leaves (its logging consent is RemoteLogTest's)
            activity.getSharedPreferences("SP", 0).edit().putInt("privacy", 999).commit();
            // Remembers where the log ended, so the refusal searched for below comes from this
            // trial and not an earlier one.
            int logged = myApplication.logBuffer.length();
            clickTrialButton();
            AlertDialog connecting = activity.connectingDialog;
            assertTrue(connecting.isShowing());
            assertTrue(CarplayService.connectPending);
            // With privacy accepted, the trial shows the connecting dialog, flags a pending
            // connect and makes the service's session the active one.
            assertSame(service.session, CarplayService.activeSession);
            // the trial asks the network licence server for a certificate; it refuses, so the session holds at the gate
            TestSupport.waitFor(() -> myApplication.logBuffer.indexOf("network MFi: refused by the server", logged) >= 0);
            // The trial's certificate request carries the same user id.
            assertEquals(UpdateHelper.getUserId(), server.lastDeviceId);
            assertFalse(ShadowCarplayNative.running);

            connecting.findViewById(R.id.bt_cancel).performClick();
            assertFalse(connecting.isShowing());
            assertNull(activity.connectingDialog);
            // Cancel closes the dialog and drops both the dialog reference and the active session.
            assertNull(CarplayService.activeSession);
        }
    }

    @Test
    public void trialIsCancelledWhileNoCarPlayServiceRuns() {
        activity = TestSupport.launch(); // the saved mode's service is asked for, not created
        assertNull(ProjectionService.instance);
        // The soft AP is reported enabled for this test.
        ShadowSoftApWifiManager.apState = WifiManager.WIFI_AP_STATE_ENABLED;
        activity.getSharedPreferences("SP", 0).edit().putInt("privacy", 999).commit();
        clickTrialButton();
        AlertDialog connecting = activity.connectingDialog;
        assertTrue(connecting.isShowing());
        connecting.findViewById(R.id.bt_cancel).performClick();
        assertFalse(connecting.isShowing());
        // Cancel still closes the dialog when no CarPlay service exists to drop a session.
        assertNull(activity.connectingDialog);
    }

    /**
     * Behind the gate: the USB key plugged in, and the device registered as the register dialog leaves it once
     * the code from the seller is typed in (MainActivity: SP isPaidDevice).
     */
    public void startBehindTheGate() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The key is plugged in before the service starts, so the service's first check finds it.
        byte[] certificate = plugUsbKey();
        ctx.getSharedPreferences("SP", 0).edit().putString("isPaidDevice", new String(UpdateHelper.buildPaidCode())).commit();
        startFromModeChooser();
        // With both the key and the registered code present, the USB session is active and the
        // core has started with the key's certificate.
        assertTrue(CarplayService.activeSession instanceof UsbSession);
        assertTrue(ShadowCarplayNative.running);
        // For the MAC check below: certificate[i] = i except byte 41 = 0x0a, so bytes 41-43 give
        // 0a 2a 2b and bytes 71-73 give 47 48 49, joined as 0a2a2b474849.
        assertArrayEquals(certificate, ShadowCarplayNative.certificate);
        // the MAC configuration from certificate bytes 41-43 and 71-73, two hex digits each
        assertEquals("0a2a2b474849", ShadowCarplayNative.wifiConfiguration[6]);
    }

    /** The USB key plugged in; its certificate. */
    byte[] plugUsbKey() {
        byte[] certificate = new byte[80];
        for (int i = 0; i < certificate.length; i++)
            certificate[i] = (byte) i;
        // Overriding byte 41 (otherwise 0x29) puts a value below 0x10 into the MAC, where the
        // two-digit format must show its leading zero.
        certificate[41] = 0x0a;
        ShadowUsbKey.plug(RuntimeEnvironment.getApplication(), certificate);
        return certificate;
    }

    @Test
    public void registerCodeStartsTheCoreWithTheUsbKeyAndABluetoothReconnectKeepsIt() throws Exception {
        try (MfiAuthServer mfiServer = new MfiAuthServer(); OrderServer orderServer = new OrderServer()) {
            byte[] certificate = plugUsbKey();
            startFromModeChooser();
            // the key's certificate is read, but an unregistered device holds at the gate and is asked for its code
            UsbSession session = (UsbSession) CarplayService.activeSession;
            // On an unregistered device the USB session is chosen, but the core is not started and
            // the register dialog is shown.
            assertFalse(ShadowCarplayNative.running);
            AlertDialog register = activity.registerDialog;
            assertTrue(register.isShowing());
            // the activation query's refusal is in first
            TestSupport.waitFor(() -> activity.getSharedPreferences("SP", 0).contains("isPaidDevice"));
            char[] code = UpdateHelper.buildPaidCode();
            // Each character of the code goes into its own field, the fields named by passwordIds
            // in order.
            for (int i = 0; i < code.length; i++)
                ((EditText) register.findViewById(activity.passwordIds[i])).setText(String.valueOf(code[i]));
            shadowOf(getMainLooper()).idle();
            assertEquals(activity.getString(R.string.register_success), ((TextView) register.findViewById(R.id.register_msg)).getText().toString());
            // A correct code shows the success message and starts the core with the key's
            // certificate.
            assertTrue(ShadowCarplayNative.running);
            assertArrayEquals(certificate, ShadowCarplayNative.certificate);

            // the phone's Bluetooth drops and comes back: the key's session stays
            Context ctx = RuntimeEnvironment.getApplication();
            // The phone object the service picked from the bonded devices.
            BluetoothDevice phone = service.bluetoothDevice;
            shadowOf(phone).setConnected(false);
            // An ACL disconnect broadcast for that phone, then two seconds of main looper, then a
            // reconnect broadcast.
            ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(phone).setConnected(true);
            ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The key session is not replaced across the reconnect, and the core keeps the same
            // certificate.
            assertSame(session, CarplayService.activeSession);
            assertTrue(ShadowCarplayNative.running);
            assertArrayEquals(certificate, ShadowCarplayNative.certificate);
            // no network MFi request was made
            Thread.sleep(200);
            // The sleep gives any stray request time to arrive; lastDeviceId staying null shows
            // the USB path made no network licence request.
            assertNull(mfiServer.lastDeviceId);
        }
    }

    @Test
    public void statusAndFramesReachTheActivityAndTheDecoder() throws Exception {
        ByteArrayOutputStream decoded = TestSupport.decoderInput();
        startBehindTheGate();
        View progress = activity.findViewById(R.id.progressBar);

        // Statuses 2 and 3 leave the progress bar showing.
        ShadowCarplayNative.sendStatus(2);
        ShadowCarplayNative.sendStatus(3);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Status 4 removes the cover, hides the progress bar and shows both the surface and the
        // adjust button.
        ShadowCarplayNative.sendStatus(4);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_adjust).getVisibility());
        ViewGroup.LayoutParams size = activity.surfaceView.getLayoutParams();
        // The surface fills the 1024x600 screen.
        assertEquals(1024, size.width);
        assertEquals(600, size.height);

        // what the activity's surface callback hands over once its window has a surface
        service.onSurfaceReady(new Surface(new SurfaceTexture(0)), new Rect(0, 0, 1024, 600));
        // Here the shadow hands units over without start codes, and the decoder must receive each
        // one behind 0,0,0,1.
        TestSupport.framesReachTheDecoder(ShadowCarplayNative::sendFrame, decoded);
    }

    @Test
    public void touchKeysAndAudioFocusLossReachTheCore() throws Exception {
        startBehindTheGate();
        ShadowCarplayNative.sendStatus(4);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));

        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The touch reaches the core as x 100, y 200 and a third value of 1.
        assertArrayEquals(new int[]{100, 200, 1}, ShadowCarplayNative.touches.get(0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The media-next key pressed on the activity reaches the core with the same key code.
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, ShadowCarplayNative.keys.get(0).getKeyCode());

        // the core takes the media focus when the phone plays; another player taking it pauses the phone
        CarplayNative.onAudioFocus(service, false, true);
        // onAudioFocus with these flags makes the service request focus; the listener it
        // registered is read back from the audio manager shadow.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(service.audioManager).getLastAudioFocusRequest().listener;
        // Another player's permanent loss of focus is delivered straight to that listener.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, ShadowCarplayNative.keys.get(1).getKeyCode());
        // The focus loss sends the core a pause key press followed by its release.
        assertEquals(KeyEvent.ACTION_UP, ShadowCarplayNative.keys.get(2).getAction());
    }

    @Test
    public void phoneFoundByMdnsReachesTheCoreWithItsTxtRecord() throws Exception {
        startBehindTheGate();
        ShadowNsdManager nsd = Shadow.extract(service.nsdManager);
        // The service registered one discovery listener for the _carplay-ctrl._tcp type.
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_carplay-ctrl._tcp").get(0);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("iPhone");
        found.setServiceType("_carplay-ctrl._tcp.");
        // Finding the phone makes the service start a resolve, whose listener is looked up next.
        discovery.onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("iPhone");
        // The resolved type carries its dot at the front, unlike the found one, and the core still
        // gets the phone's name and id.
        resolved.setServiceType("._carplay-ctrl._tcp");
        resolved.setPort(7000);
        resolved.setAttribute("id", "AA:BB:CC:DD:EE:FF");
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);

        assertEquals("iPhone", ShadowCarplayNative.browsedPhone);
        assertEquals("AA:BB:CC:DD:EE:FF", ShadowCarplayNative.browsedId);
        // The TXT record is one length-prefixed entry: 0x14 = 20 is the length of
        // id=AA:BB:CC:DD:EE:FF (3 + 17 characters).
        assertArrayEquals("\u0014id=AA:BB:CC:DD:EE:FF".getBytes(StandardCharsets.US_ASCII), ShadowCarplayNative.browsedTxt);
    }

    @Test
    public void windowSizeWithoutResolutionRestartsTheService() throws Exception {
        startFromModeChooser();
        // An 801x480 window makes the service save 800x480 as the screen size and start itself
        // again.
        service.onSurfaceSizeChanged(activity.connectionListener, new Rect(0, 0, 801, 480));
        shadowOf(getMainLooper()).idle();
        assertEquals(CarplayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("800x480", activity.getSharedPreferences("SP", 0).getString("screensize", ""));
    }

    @Test
    public void adjustDialogCancelRestoresThePositionAndOkSavesIt() throws Exception {
        startBehindTheGate();
        ShadowCarplayNative.sendStatus(4);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        View adjust = activity.findViewById(R.id.button_adjust);

        // The adjust button is shown once status 4 has arrived, hence the status sent first.
        adjust.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        // One right press moves the surface by 2 pixels; cancel then puts the margin back to 0.
        assertEquals(2, ((ViewGroup.MarginLayoutParams) activity.surfaceView.getLayoutParams()).leftMargin);
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.surfaceView.getLayoutParams()).leftMargin);

        adjust.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        dialog.findViewById(R.id.btn_down).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        // Right and down, 2 pixels each, saved with OK: the fixed screen size for 1024x600 becomes
        // 1026x602, and the service is started again.
        assertEquals(new Point(1026, 602), CarplayNative.quaryFixedScreenSize(activity, 1024, 600));
        assertEquals(CarplayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
