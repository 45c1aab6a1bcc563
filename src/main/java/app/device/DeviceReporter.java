package app.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.example.autoservice.ProjectionService;
import com.example.autoservice.myApplication;

/**
 * Reports the device (id, version, model, screen, hotspot and projection state) to the log
 * server, at start-up and again when Wi-Fi connects. Like every remote record it is dropped
 * until privacy consent starts the log service.
 */
public class DeviceReporter implements Runnable {
    public final Context context;

    public DeviceReporter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Point screen = UpdateHelper.getScreenSize(context);
        ProjectionService service = ProjectionService.instance;
        String info = "id:" + myApplication.androidId + ",version:" + myApplication.versionCode
                + ",model:" + Build.MANUFACTURER + " " + Build.MODEL + ",sdk:" + Build.VERSION.SDK_INT
                + ",screen:" + screen.x + "x" + screen.y + ",softAP:" + UpdateHelper.isWifiChipSupported(context)
                + ",service:" + (service != null ? service.getClass().getSimpleName() : "none");
        myApplication.addLog("device", info, 1);
    }
}
