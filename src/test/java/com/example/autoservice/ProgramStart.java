package com.example.autoservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as Android would, with Robolectric as the host: the Application from the manifest, the launcher
 * activity, the service it starts; runs the main looper for a few seconds, prints the log and writes
 * target/start.png of the window. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ProgramStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // the servers' stand-ins (stubs/test): billing gateway, order/activation, network MFi, update server and cdn
        new payment.AlipayGateway();
        new app.device.OrderServer();
        new app.carplay.link.MfiAuthServer();
        new app.device.UpdateServer(java.nio.file.Files.createTempDirectory("cdn").toFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        if (intent != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("---- in-app log ----\n" + myApplication.logBuffer);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/start.png");
    }
}
