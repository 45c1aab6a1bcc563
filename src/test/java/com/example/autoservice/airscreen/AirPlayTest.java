/*
 * Drives the AirPlay receiver service end to end under Robolectric on a 1024x600 landscape screen.
 * The launcher's mode chooser starts AirScreenService, and ShadowAirScreenNative acts as the
 * native receiver: it counts starts and stops and pushes status, video size, frames, audio and
 * debug lines into the service. Tests then check the activity's views, the decoder's input, audio
 * focus and the log. The before-method clears the shadow's static counters, and the after-method
 * destroys the service only if it is still the registered ProjectionService instance, so a test
 * that already destroyed it is not destroyed again.
 */
package com.example.autoservice.airscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.nsd.NsdManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNsdManager;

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
        activity = TestSupport.launch();
        serviceController = TestSupport.startFromModeChooser(activity, R.id.ButtonAirplay, AirScreenService.class);
        service = serviceController.get();
        // Gives the service's posted start-up work 300 ms of main-looper time to run.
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

        // Across the destroy and the explicit stop call, one stop in total is counted.
        serviceController.destroy();
        AirScreenNative.stop();
        assertEquals(1, ShadowAirScreenNative.stops);
        assertNull(ProjectionService.instance);
    }

    @Test
    public void discoveryThatFailedToStartLetsTheServiceStop() {
        startFromModeChooser();
        // a failed start leaves NsdManager without the listener
        ShadowNsdManager.reset();
        // The service's destroy still has to finish and clear the instance when NsdManager no
        // longer knows its listener.
        service.discoveryListener.onStartDiscoveryFailed("_x5_gw._tcp", NsdManager.FAILURE_INTERNAL_ERROR);
        serviceController.destroy();
        assertNull(ProjectionService.instance);
    }

    @Test
    public void statusAndFramesReachTheScreenAndTheDecoder() throws Exception {
        // Installed before the service starts, because the shadow decoder has to exist by the time
        // the service creates its own.
        ByteArrayOutputStream decoded = TestSupport.decoderInput();
        startFromModeChooser();
        View progress = activity.findViewById(R.id.progressBar);

        ShadowAirScreenNative.sendStatus(AirScreenNative.CONNECTING);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Connecting also brings MainActivity to the front from the service.
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        ShadowAirScreenNative.sendStatus(AirScreenNative.CONNECTED);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        ShadowAirScreenNative.sendVideoSize(1920, 1080);
        shadowOf(getMainLooper()).idle();
        ViewGroup.LayoutParams size = activity.surfaceView.getLayoutParams();
        // 1920x1080 scaled to the 1024-pixel width keeps its ratio: 1080 × 1024 / 1920 = 576.
        assertEquals(1024, size.width);
        assertEquals(576, size.height);

        // what the activity's surface callback hands over once its window has a surface
        service.onSurfaceReady(new Surface(new SurfaceTexture(0)), new Rect(0, 0, 1024, 576));
        long received = FrameStats.receivedFrames;
        TestSupport.framesReachTheDecoder(ShadowAirScreenNative::sendFrame, decoded);
        // The parameter set and the picture each count as one received frame, so the counter grows
        // by two.
        assertEquals(received + 2, FrameStats.receivedFrames);

        ShadowAirScreenNative.sendStatus(AirScreenNative.DISCONNECTED);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cover_fragment) instanceof CoverFragment);
        // A disconnect puts the cover fragment back and releases the renderer's codec.
        assertNull(service.renderer.codec);
    }

    @Test
    public void audioSessionTakesFocusAndDebugLinesReachTheLog() {
        startFromModeChooser();
        ShadowAudioManager audio = shadowOf(service.audioManager);
        ShadowAirScreenNative.sendAudio(7, true);
        // Audio session 7 starting requests focus with the service's own listener, and its end
        // abandons focus with that same listener.
        assertSame(service.audioFocusListener, audio.getLastAudioFocusRequest().listener);
        ShadowAirScreenNative.sendAudio(7, false);
        assertSame(service.audioFocusListener, audio.getLastAbandonedAudioFocusListener());

        ShadowAirScreenNative.sendDebug("airplay", "mirroring 1920x1080");
        // Debug lines are appended to the application's log buffer, each ending in a newline.
        assertTrue(myApplication.logBuffer.toString().contains("mirroring 1920x1080\n"));
    }
}
