package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.myApplication;
import com.example.autoservice.tools.Result;
import com.google.gson.Gson;

import android.fxbridge.ConnectionBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Version, screen size, hotspot, licence state and the update/order server calls.
 * The licence state is the "SP" preferences: "isPaidDevice" holds the device's code once it is
 * registered, "networkmfi" is 1 while a paid order is valid.
 */
public class UpdateHelper {
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    // downloaded APKs and files; old APKs are deleted from it and new ones looked for in it
    public static File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static File downloadDir = appDir;

    public interface DownloadListener {
        default void onProgress(float percent) {
        }

        default void onFinished(File file) {
        }

        default void onFailed(String message) {
        }
    }

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getInstalledVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static Point getScreenSize(Context context) {
        String size = context.getSharedPreferences("SP", 0).getString("screensize", "");
        String[] xy = size.split("x");
        if (xy.length == 2) {
            return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static void saveScreenSize(Context context, Point size) {
        context.getSharedPreferences("SP", 0).edit().putString("screensize", size.x + "x" + size.y).apply();
    }

    public static Point[] getScreenSizes(Context context) {
        return new Point[]{getScreenSize(context)};
    }

    public static boolean isWifiChipSupported(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return ConnectionBridge.getHotspotState(wm) == WifiManager.WIFI_AP_STATE_ENABLED;
    }

    public static boolean isPaidDevice(Context context) {
        String paid = context.getSharedPreferences("SP", 0).getString("isPaidDevice", "");
        return paid.equals(new String(buildPaidCode()));
    }

    public static boolean isNetworkMfi(Context context) {
        return context.getSharedPreferences("SP", 0).getInt("networkmfi", 0) == 1;
    }

    public static String getLicense(Context context) {
        return isPaidDevice(context) ? context.getSharedPreferences("SP", 0).getString("isPaidDevice", null) : null;
    }

    public static String getUserId() {
        return myApplication.androidId;
    }

    // the device's register code: 8 characters derived from the device id
    public static char[] buildPaidCode() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getUserId().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(8);
            for (int i = 0; i < 4; i++) {
                sb.append(String.format(Locale.US, "%02X", digest[i]));
            }
            return sb.toString().toCharArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void installApk(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // the update and order servers; the system properties point them at another host
    public static String updateServer() {
        return System.getProperty("update.server", "http://127.0.0.1:8090");
    }

    public static String orderServer() {
        return System.getProperty("order.server", "http://127.0.0.1:8091");
    }

    public static void checkNewVersion(String version, String extra, AndroidAutoService.ResultCallback callback) {
        String url = updateServer() + "/version?package=com.autochips.carplayapp&version=" + encode(version)
                + "&extra=" + encode(extra);
        // the answer is handed over on the main thread: VersionCheckCallback sets its views directly
        scheduler.execute(() -> {
            Result result = request(url);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult("checkNewVersion", result));
        });
    }

    public static void checkOrder(AndroidAutoService.ResultCallback callback, int type) {
        String url = orderServer() + "/order?userId=" + encode(getUserId()) + "&type=" + type;
        scheduler.execute(() -> callback.onResult("checkOrder", request(url)));
    }

    public static void download(Context context, String url, DownloadListener listener) {
        // the cdn; the system property points it at another host
        String cdn = System.getProperty("cdn.server");
        String source = cdn != null ? url.replace("https://cdn.example", cdn) : url;
        scheduler.execute(() -> {
            DownloadListener l = listener != null ? listener : new DownloadListener() {
            };
            File file = new File(downloadDir, url.substring(url.lastIndexOf('/') + 1));
            try {
                downloadDir.mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) l.onProgress(done * 100f / total);
                    }
                }
                l.onFinished(file);
            } catch (Exception e) {
                file.delete();
                l.onFailed(e.toString());
            }
        });
    }

    public static void downloadFile(Context context, String url, DownloadListener listener) {
        download(context, url, listener);
    }

    static Result request(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                return new Gson().fromJson(reader, Result.class);
            }
        } catch (Exception e) {
            return new Result(-1, e.toString());
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
