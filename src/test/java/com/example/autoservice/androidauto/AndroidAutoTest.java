/*
 * Exercises the Android Auto path under Robolectric. The mode chooser starts AndroidAutoService,
 * and an AndroidAutoPhone client reaches its Bluetooth RFCOMM server, runs Wi-Fi discovery over it
 * and opens the TCP session the GAL receiver runs on. Tests send channel messages from the phone
 * and watch the decoder, the activity's fragments and the phone's replies. Later tests drive
 * SensorSource, TransportFactory and the AAC AudioPlayer directly, without a service. Because the
 * service's threads run in real time, waitFor polls conditions while advancing the main looper.
 */
package com.example.autoservice.androidauto;

import static android.os.Looper.getMainLooper;
import static com.example.autoservice.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.TestSupport;
import com.google.android.projection.proto.Protos;
import com.google.android.projection.proto.WifiDiscoveryProtos;
import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.GalVerificationVendorExtension;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.standin.ShadowGalReceiver;
import com.google.android.projection.standin.ShadowInputSource;
import com.google.android.projection.standin.ShadowSensorSource;
import com.google.android.projection.standin.ShadowVideoSink;
import com.google.android.projection.transport.ServerSocketProvider;
import com.google.android.projection.transport.TransportFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.ApDefaults;
import app.transport.AndroidAutoPhone;
import app.transport.AudioPlayer;
import y2.CoverFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AndroidAutoTest {
    /**
     * Channel numbers the phone addresses its video and input messages to in these tests.
     */
    static final int VIDEO_CHANNEL = 1;
    static final int INPUT_CHANNEL = 6;

    public MainActivity activity;
    ServiceController<AndroidAutoService> serviceController;
    AndroidAutoService service;
    /**
     * One simulated phone per test instance, closed by the after-method before any service is
     * destroyed.
     */
    public final AndroidAutoPhone phone = new AndroidAutoPhone("Pixel", "00:11:22:33:44:55");

    /** The launcher, its mode chooser's Android Auto button, the service it starts. */
    void startFromModeChooser() {
        // The Bluetooth permissions are in place before the launcher, and the service it starts,
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        activity = TestSupport.launch();
        serviceController = TestSupport.startFromModeChooser(activity, R.id.ButtonAndroidauto, AndroidAutoService.class);
        service = serviceController.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    BluetoothServerSocket rfcommServer() throws InterruptedException {
        // The server thread and its socket are created on another thread, so this polls until both
        // are set rather than reading them at once.
        waitFor(() -> service.bootstrap.serverThread != null && service.bootstrap.serverThread.serverSocket != null);
        return service.bootstrap.serverThread.serverSocket;
    }

    /** Bluetooth, discovery, then TCP: the session the phone reaches. */
    public void connect() throws Exception {
        startFromModeChooser();
        phone.connectBluetooth(rfcommServer());
        phone.discover();
        phone.connectTcp();
        // An active projection alone is not enough: the receiver shadow must also report that it
        // started before tests send messages over the session.
        waitFor(() -> service.isProjectionActive()
                && Shadow.<ShadowGalReceiver>extract(service.session.galReceiver).started);
    }

    @After
    public void stop() throws Exception {
        phone.close();
        // A test that destroys the service itself leaves another instance or none registered, so
        // here it is destroyed at most once.
        if (service != null && ProjectionService.instance == service)
            serviceController.destroy();
    }

    @Test
    public void discoveryAnswersTheVersionWithAStartRequestAndTheConfiguredAccessPoint() throws Exception {
        ApDefaults.apSsid = "CarAP-7";
        ApDefaults.apPassword = "secret-77";
        startFromModeChooser();
        phone.connectBluetooth(rfcommServer());
        phone.discover();
        assertEquals(1, phone.versionRequest.getMajorVersion());
        // 9527 is the port the start request carries; the SSID and password come back from the
        // ApDefaults values set above.
        assertEquals(9527, phone.startRequest.getPort());
        assertEquals("CarAP-7", phone.infoResponse.getWifiSsid());
        assertEquals("secret-77", phone.infoResponse.getWifiPassword());
    }

    @Test
    public void phoneTcpConnectionStartsTheReceiverOnThatTransport() throws Exception {
        connect();
        ShadowGalReceiver receiver = Shadow.extract(service.session.galReceiver);
        assertNotNull(service.transport);
        // The transport the service accepted is the very one handed to the receiver.
        assertSame(service.transport, receiver.transport);
    }

    @Test
    public void switchingToAnotherModeClosesThePhonesConnection() throws Exception {
        connect();
        activity.findViewById(R.id.ButtonCarplay).performClick();
        assertEquals(AndroidAutoService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // what Android does with the stopped service (its Bluetooth server's read ended first, see closeBluetooth)
        phone.closeBluetooth();
        // Destroy then has to close the TCP side, which the phone sees as tcpClosed.
        serviceController.destroy();
        waitFor(() -> phone.tcpClosed);
    }

    @Test
    public void videoFrameFromThePhoneReachesTheDecoder() throws Exception {
        ByteArrayOutputStream decoded = TestSupport.decoderInput();
        connect();
        // what the activity's surface callback hands over once its window has a surface
        service.onSurfaceReady(new Surface(new SurfaceTexture(0)), new Rect(0, 0, 1024, 600));
        // Both units already begin with 0,0,0,1, so the decoder is expected to receive config then
        // picture byte for byte, with nothing added.
        byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
        byte[] picture = {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5};
        // A four-byte setup payload goes first. Media data then carries an eight-byte value, 42,
        // ahead of the picture, and that value is not part of what the decoder should get.
        phone.send(VIDEO_CHANNEL, ShadowVideoSink.MSG_MEDIA_SETUP, ByteBuffer.allocate(4).putInt(3).array());
        phone.send(VIDEO_CHANNEL, ShadowVideoSink.MSG_CODEC_CONFIG, config);
        phone.send(VIDEO_CHANNEL, ShadowVideoSink.MSG_MEDIA_DATA, ByteBuffer.allocate(8 + picture.length).putLong(42).put(picture).array());
        // expected is config (8 bytes) followed by picture (10 bytes), 18 bytes in all.
        byte[] expected = Arrays.copyOf(config, config.length + picture.length);
        System.arraycopy(picture, 0, expected, config.length, picture.length);
        waitFor(() -> {
            synchronized (decoded) {
                return decoded.size() >= expected.length;
            }
        });
        // The decoder callback writes under the same lock on its own thread.
        synchronized (decoded) {
            assertArrayEquals(expected, decoded.toByteArray());
        }
    }

    @Test
    public void touchOnTheActivityReachesThePhone() throws Exception {
        connect();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0);
        activity.surfaceView.dispatchTouchEvent(down);
        byte[] frame = phone.receive(INPUT_CHANNEL, ShadowInputSource.MSG_INPUT_REPORT);
        assertNotNull(frame);
        // The first six bytes of the received frame come before the InputReport body and are
        // skipped before parsing.
        Protos.InputReport report = Protos.InputReport.parseFrom(Arrays.copyOfRange(frame, 6, frame.length));
        assertEquals(Protos.TouchEvent.PointerAction.ACTION_DOWN, report.getTouchEvent().getAction());
        // The touch at (100, 50) on the surface arrives at the phone with the same coordinates.
        assertEquals(100, report.getTouchEvent().getPointerData(0).getX());
        assertEquals(50, report.getTouchEvent().getPointerData(0).getY());
    }

    @Test
    public void byeByeFromThePhoneIsAnsweredAndStopsTheProjection() throws Exception {
        connect();
        phone.send(VIDEO_CHANNEL, ShadowVideoSink.MSG_MEDIA_SETUP, ByteBuffer.allocate(4).putInt(3).array());
        // Media setup removes the cover fragment; waiting for that first means the cover's later
        // return is caused by the bye-bye.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment) == null);
        phone.send(ShadowGalReceiver.CONTROL_CHANNEL, ShadowGalReceiver.MSG_BYEBYE_REQUEST, ByteBuffer.allocate(4).putInt(1).array());
        // The phone gets a bye-bye response on the control channel before the session winds down.
        assertNotNull(phone.receive(ShadowGalReceiver.CONTROL_CHANNEL, ShadowGalReceiver.MSG_BYEBYE_RESPONSE));
        waitFor(() -> !service.isProjectionActive());
        waitFor(() -> phone.tcpClosed);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment) instanceof CoverFragment);
    }

    @Test
    public void wifiConnectedStatusFromThePhoneEndsTheBluetoothServerUntilTheSessionEnds() throws Exception {
        connect();
        Thread server = service.bootstrap.serverThread;
        phone.sendBluetooth(6, WifiDiscoveryProtos.WifiConnectStatus.newBuilder()
                .setConnectStatus(WifiDiscoveryProtos.MessageStatus.STATUS_SUCCESS).build().toByteArray());
        // A success status sent as Bluetooth message 6 ends the server thread and clears running.
        waitFor(() -> !server.isAlive());
        assertFalse(service.bootstrap.running.get());
        phone.close();
        waitFor(() -> !service.isProjectionActive());
        // Once the Wi-Fi session ends, running is set again, and a fresh RFCOMM server accepts the
        // phone.
        assertTrue(service.bootstrap.running.get());
        phone.connectBluetooth(rfcommServer());
    }

    @Test
    public void phoneHangingUpEndsTheSessionAndItsNextBluetoothConnectionIsAccepted() throws Exception {
        connect();
        // Kept to tell the next accepted socket apart from this one.
        BluetoothSocket first = service.bootstrap.serverThread.socket;
        phone.close();
        waitFor(() -> !service.isProjectionActive());
        phone.connectBluetooth(rfcommServer());
        // After the phone reconnects over Bluetooth, the server thread must hold a different
        // socket.
        waitFor(() -> service.bootstrap.serverThread.socket != first);
    }

    @Test
    public void screenCaptureRequestedBeforeLayoutDoesNotThrow() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // The view has never been laid out, so its size is zero; the capture request must still
        // return STATUS_SUCCESS as a number.
        GalVerificationVendorExtension extension = new GalVerificationVendorExtension(null, null, null, view, null);
        assertEquals(Protos.MessageStatus.STATUS_SUCCESS.getNumber(), extension.requestScreenCaptureCallback());
    }

    @Test
    public void deadReckoningTimeIsReportedInMilliseconds() {
        SensorSource sensors = new SensorSource(null, 0, new Protos.FuelType[0], new Protos.EvConnectorType[0]);
        sensors.reportDeadReckoningData(false, 2.5, null);
        // 2.5 seconds passed to reportDeadReckoningData becomes 2.5 × 1000 = 2500 ms in the
        // shadow.
        assertEquals(2500, Shadow.<ShadowSensorSource>extract(sensors).deadReckoningTimeMs);
    }

    @Test
    public void transportFactoryShutdownHandsBackTheServerSocketAndEndsTheWait() throws Exception {
        AtomicBoolean invalidated = new AtomicBoolean();
        AtomicBoolean disconnected = new AtomicBoolean();
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket even
        // if an assertion fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            TransportFactory factory = TransportFactory.builder().setContext(RuntimeEnvironment.getApplication())
                    .setServerSocketProvider(new ServerSocketProvider() {
                        public ServerSocket getServerSocket() {
                            return socket;
                        }

                        public void invalidateSocket() {
                            invalidated.set(true);
                        }
                    }).build();
            // The factory starts waiting for a client; none connects, so onConnected stays empty.
            factory.open(null, new TransportFactory.Callback() {
                public void onConnected(Transport transport) {
                }

                public void onDisconnected() {
                    disconnected.set(true);
                }
            });
            factory.shutdown();
            // invalidateSocket has been called by the time shutdown returns, while onDisconnected
            // may come later from another thread, hence the wait.
            assertTrue(invalidated.get());
            waitFor(disconnected::get);
        }
    }

    AudioPlayer aacPlayer() {
        // 48 kHz stereo 16-bit PCM on the music stream, given its own AudioSink, set up for AAC-LC
        // and then started with onStart(1).
        AudioPlayer player = new AudioPlayer(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        player.audioSink = new AudioSink(player);
        player.onSetUp(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_AAC_LC.getNumber());
        player.onStart(1);
        return player;
    }

    @Test
    public void aacConfigArrivingAfterTheDecodersFirstPollIsNotPlayed() throws Exception {
        List<byte[]> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        AudioPlayer player = aacPlayer();
        // This sleep lets the decode thread poll an empty queue first, which is the case under
        // test; the config then arrives late.
        Thread.sleep(50); // the decoder's first poll finds no frame
        player.onCodecConfig(new byte[]{0x11, (byte) 0x90});
        player.onAudioData(1, 0, new byte[]{1, 2, 3});
        waitFor(() -> !written.isEmpty());
        player.onShutdown();
        // The first buffer written to the AudioTrack is the audio frame itself, not the two config
        // bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, written.get(0));
    }

    @Test
    public void aacShutdownWaitsForTheDecodeThread() throws Exception {
        // a decoder call that takes 400 ms and does not end on an interrupt
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 8192, (in, out) -> {
            for (long end = System.nanoTime() + 400_000_000L; System.nanoTime() < end; ) {
                Thread.onSpinWait();
            }
            // The spin loop checks only the clock, so interrupting the thread cannot cut the 400
            // ms short.
            out.put(in);
        }));
        AudioPlayer player = aacPlayer();
        player.onAudioData(1, 0, new byte[]{1, 2, 3});
        // An empty queue means the decode thread has taken the frame, so shutdown starts while the
        // slow decoder call is under way.
        waitFor(player.frameQueue::isEmpty);
        Thread decoder = player.decodeThread;
        player.onShutdown();
        // onShutdown returns only after that thread has ended, so it is no longer alive here.
        assertFalse(decoder.isAlive());
    }
}
