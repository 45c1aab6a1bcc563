package com.example.autoservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaFormat;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What several tests share: the launcher and the service its mode chooser starts, waiting, the decoder's input. */
public class TestSupport {
    /** The launcher as Android starts it, its main looper run. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The last service the activity started. */
    public static Intent lastStartedService(Activity activity) {
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedService(); i != null; i = shadowOf(activity).getNextStartedService())
            last = i;
        return last;
    }

    /** The mode chooser's button clicked: the service it starts, created and started as Android does. */
    public static <T extends Service> ServiceController<T> startFromModeChooser(MainActivity activity, int button, Class<T> type) {
        activity.findViewById(button).performClick();
        Intent started = lastStartedService(activity);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Collects what the H.264 decoder (ShadowMediaCodec) is given; call before the service creates its decoder. */
    public static ByteArrayOutputStream decoderInput() {
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            byte[] chunk = new byte[in.remaining()];
            in.get(chunk);
            synchronized (decoded) {
                decoded.write(chunk, 0, chunk.length);
            }
            out.put(chunk, 0, Math.min(chunk.length, out.remaining()));
        }));
        return decoded;
    }

    /**
     * A parameter set and a picture sent as the native side hands units over reach the decoder behind start codes;
     * the picture is larger than one decoder input buffer (1024), so it goes in two pieces.
     */
    public static void framesReachTheDecoder(Consumer<byte[]> send, ByteArrayOutputStream decoded) throws Exception {
        byte[] config = {0x67, 0x42, 0, 0x1f, 1, 2, 3};
        byte[] picture = new byte[1500];
        for (int i = 0; i < picture.length; i++)
            picture[i] = (byte) (i + 1);
        send.accept(config);
        send.accept(picture);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0, 0, 0, 1});
        expected.write(config);
        expected.write(new byte[]{0, 0, 0, 1});
        expected.write(picture);
        waitFor(() -> {
            synchronized (decoded) {
                return decoded.size() >= expected.size();
            }
        });
        synchronized (decoded) {
            assertArrayEquals(expected.toByteArray(), decoded.toByteArray());
        }
    }
}
