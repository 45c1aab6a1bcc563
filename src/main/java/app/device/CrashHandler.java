package app.device;

import android.content.Context;
import android.util.Log;

import com.example.autoservice.myApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler installed by myApplication. It writes the crash to a file
 * under filesDir/crash and to the remote log, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler instance = new CrashHandler();

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String report = "thread:" + thread.getName() + ", version:" + myApplication.versionCode + "\n" + trace;
        Log.e("CrashHandler", report);
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            FileWriter writer = new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
            writer.write(report);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "crash not saved: " + e);
        }
        myApplication.addLog("Error", report, 1);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
