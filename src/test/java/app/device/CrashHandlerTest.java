package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void aCrashIsRecordedAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> handedOn = new ArrayList<>();
        // the handler the app start replaced, as the system's would be
        CrashHandler.instance.defaultHandler = (thread, ex) -> handedOn.add(ex);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("decoder gone");
        }, "worker");
        worker.start();
        worker.join();

        assertEquals("decoder gone", handedOn.get(0).getMessage());
        File[] crashes = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, crashes.length);
        String report = new String(Files.readAllBytes(crashes[0].toPath()));
        assertTrue(report, report.contains("thread:worker") && report.contains("IllegalStateException: decoder gone"));
    }
}
