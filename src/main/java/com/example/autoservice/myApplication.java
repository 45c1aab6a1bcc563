/*
 * Sets up process-wide state at launch. It installs a crash handler, reads device and version
 * identifiers, starts remote logging when consent is stored, loads saved access-point settings and
 * schedules a device report. There are two log paths. appendLog adds lines to logBuffer and asks
 * MainActivity to refresh its views. addLog sends key/value records through the log producer, but
 * only after initLogService has built it. When initLogService is never reached, every addLog
 * record is dropped.
 */
package com.example.autoservice;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import app.dialog.ApDefaults;

import app.device.CrashHandler;
import app.device.DeviceReporter;
import app.device.UpdateHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class myApplication extends Application {
    public static String androidId = "";
    public static String versionCode = "";
    public static String versionName = "";
    /**
     * In-app log shown by the debug views; MainActivity's msg 7 refreshes them from it.
     */
    public static final StringBuilder logBuffer = new StringBuilder();

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Prefixes each addLog value with a number starting at 1, so records can be put in order
     * across threads.
     */
    public static final AtomicInteger logSequence = new AtomicInteger(1);
    public static LogProducerClient logProducer;

    public static void initLogService(Context context) {
        // The check and set happen in one step, so concurrent callers cannot both build a client.
        // The flag is cleared again if construction throws below, so addLog keeps dropping records.
        if (initialized.getAndSet(true))
            return;
        try {
            LogProducerConfig config=new LogProducerConfig(
                    context
                    ,"https://cn-shenzhen.log.aliyuncs.com"
                    ,"screenv1"
                    ,"runtime"
                    ,"YOUR_ACCESS_KEY_ID"
                    ,"YOUR_ACCESS_KEY_SECRET"
                    ,null
            );

            // Takes the form language_country, for example "en_US".
            String savedLang = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
            config.addTag("androidId", myApplication.androidId);
            config.addTag("PID", ""+Process.myPid());
            // Records are buffered on disk under the files directory in "log_data", in up to 10
            // files of 2 MiB each and at most 65536 records.
            config.setPersistent(1);
            config.setPersistentFilePath(context.getFilesDir() + File.separator + "log_data");
            config.setPersistentMaxFileCount(10);
            config.setPersistentMaxFileSize(2 * 1024 * 1024);
            config.setPersistentMaxLogCount(65536);

            // The callback only writes the result of each send to logcat.
            logProducer =new LogProducerClient(
                    config,
                    (resultCode, reqId, errorMessage, logBytes, compressedBytes) ->
                            Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes))
            );
            com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
            String apkFile = context.getPackageCodePath();
            long crc = 0;
            // Reads the CRC of classes.dex from the app's own package file. It stays 0 when the
            // file cannot be read.
            try (ZipFile zipFile = new ZipFile(apkFile)) {
                ZipEntry classes = zipFile.getEntry("classes.dex");
                crc = classes.getCrc();
            } catch (IOException err) {
                err.printStackTrace();
            }

            log.putContent("CRC", Long.toString(crc));
            log.putContent("Language", savedLang);
            log.putContent("Version", myApplication.versionCode);
            // A device without Bluetooth has no adapter, and then the Adapter field is left out.
            BluetoothAdapter adapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (adapter != null) {
                log.putContent("Adapter", adapter.getName()+";"+adapter.getAddress());
            }

            // One startup record is sent at level 1.
            logProducer.addLog(log, 1);
        } catch (LogProducerException ex) {
            initialized.set(false);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.instance;
        crashHandler.context = getApplicationContext();
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The crash handler keeps the previous default handler it replaces.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Must run before initLogService below, which copies androidId into a tag.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.ROOT);
        versionCode = Long.toString(UpdateHelper.getVersionCode(getApplicationContext()));
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        int appFlags = getApplicationInfo().flags;
        // A build marked debuggable ends the process here, before logging and settings are set up.
        if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            System.exit(0);
        }

        SharedPreferences preferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
        // A missing key reads as 9999. Remote logging starts only when the stored value is exactly
        // 999.
        int privacyConsent = preferences.getInt("privacy", 9999);
        if (999 == privacyConsent)
            initLogService(getApplicationContext());

        // Saved values override the defaults. When a key is absent, the current default is kept.
        ApDefaults.apSsid = preferences.getString("etx_wifi_name", ApDefaults.apSsid);
        ApDefaults.apPassword = preferences.getString("etx_wifi_pswd", ApDefaults.apPassword);

        Context context = getApplicationContext();
        DeviceReporter deviceReporter = new DeviceReporter(context);
        // The device report runs 1500 ms later on the shared scheduler.
        UpdateHelper.scheduler.schedule(deviceReporter, 1500, TimeUnit.MILLISECONDS);
    }

    public static void appendLog(String line) {
        // Locked on the buffer so that appends from different threads do not interleave. Readers
        // must lock the same object.
        synchronized (logBuffer) {
            logBuffer.append(line).append('\n');
        }
        // The refresh is posted after the lock is released, so the handler can lock the buffer
        // itself.
        MainActivity.mainHandler.sendEmptyMessage(MainActivity.MainHandler.TYPE_UPDATE_LOG);
    }

    public static void addLog(String key, String value, int level) {
        // Drops the record until initLogService has built the client.
        if (!initialized.get() || logProducer == null)
            return;

        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        int seq = logSequence.getAndIncrement();

        // Each record also carries the calling thread's id.
        log.putContent("TID", Integer.toString(Process.myTid()));
        log.putContent(key, seq + ":" + value);
        logProducer.addLog(log, level);
    }
}
