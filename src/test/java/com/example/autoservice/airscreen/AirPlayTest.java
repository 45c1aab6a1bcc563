package com.example.autoservice.airscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.myApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import y2.CoverFragment;
import y2.FrameStats;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AirPlayTest {
    MainActivity activity;
    ServiceController<AirScreenService> serviceController;
    AirScreenService service;

    /** The launcher, its mode chooser's AirPlay button, the service it starts, the activity attached to it. */
    void startFromModeChooser() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.ButtonAirplay).performClick();
        Intent started = null;
        for (Intent i = shadowOf(activity).getNextStartedService(); i != null; i = shadowOf(activity).getNextStartedService())
            started = i;
        assertEquals(AirScreenService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(AirScreenService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Before
    public void receiverStopped() {
        ShadowAirScreenNative.reset(); // Robolectric resets only its own shadows' state between tests
    }

    @After
    public void stopService() {
        if (service != null && ProjectionService.instance == service)
            serviceController.destroy();
    }

    @Test
    public void modeChooserStartsTheReceiverOnceAndAStopStopsItOnce() {
        startFromModeChooser();
        assertEquals(1, ShadowAirScreenNative.starts);
        assertSame(service, ProjectionService.instance);
        // the restart after payment: the receiver is running, so it is not started again
        service.onDisconnect();
        assertEquals(1, ShadowAirScreenNative.starts);

        serviceController.destroy();
        AirScreenNative.stop();
        assertEquals(1, ShadowAirScreenNative.stops);
        assertNull(ProjectionService.instance);
    }

    @Test
    public void statusAndFramesReachTheScreenAndTheDecoder() throws Exception {
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] chunk = new byte[in.remaining()];
            in.get(chunk);
            synchronized (decoded) {
                decoded.write(chunk, 0, chunk.length);
            }
            out.put(chunk, 0, Math.min(chunk.length, out.remaining()));
        }));
        startFromModeChooser();
        View progress = activity.findViewById(R.id.progressBar);

        ShadowAirScreenNative.sendStatus(AirScreenNative.CONNECTING);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        ShadowAirScreenNative.sendStatus(AirScreenNative.CONNECTED);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        ShadowAirScreenNative.sendVideoSize(1920, 1080);
        shadowOf(getMainLooper()).idle();
        ViewGroup.LayoutParams size = activity.surfaceView.getLayoutParams();
        assertEquals(1024, size.width);
        assertEquals(576, size.height);

        // what the activity's surface callback hands over once its window has a surface
        service.onSurfaceReady(new Surface(new SurfaceTexture(0)), new Rect(0, 0, 1024, 576));
        long received = FrameStats.receivedFrames;
        byte[] config = {0x67, 0x42, 0, 0x1f, 1, 2, 3};
        byte[] picture = new byte[150];
        for (int i = 0; i < picture.length; i++)
            picture[i] = (byte) (i + 1);
        ShadowAirScreenNative.sendFrame(config);
        ShadowAirScreenNative.sendFrame(picture);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0, 0, 0, 1});
        expected.write(config);
        expected.write(new byte[]{0, 0, 0, 1});
        expected.write(picture);
        for (int i = 0; i < 250 && decoded.size() < expected.size(); i++)
            Thread.sleep(20);
        synchronized (decoded) {
            assertArrayEquals(expected.toByteArray(), decoded.toByteArray());
        }
        assertEquals(received + 2, FrameStats.receivedFrames);

        ShadowAirScreenNative.sendStatus(AirScreenNative.DISCONNECTED);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment) instanceof CoverFragment);
        assertNull(service.renderer.codec);
    }

    @Test
    public void audioSessionTakesFocusAndDebugLinesReachTheLog() {
        startFromModeChooser();
        ShadowAudioManager audio = shadowOf(service.audioManager);
        ShadowAirScreenNative.sendAudio(7, true);
        assertSame(service.audioFocusListener, audio.getLastAudioFocusRequest().listener);
        ShadowAirScreenNative.sendAudio(7, false);
        assertSame(service.audioFocusListener, audio.getLastAbandonedAudioFocusListener());

        ShadowAirScreenNative.sendDebug("airplay", "mirroring 1920x1080");
        assertTrue(myApplication.logBuffer.toString().contains("mirroring 1920x1080\n"));
    }
}
