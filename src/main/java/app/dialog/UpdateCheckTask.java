/*
 * Does startup work when run with mode 0. It requests two downloads through UpdateHelper: a
 * contact QR image and a promo archive named for the locale and paid state. It shows the privacy
 * dialog while the stored "privacy" count is below 5, then scans the download directory. Each
 * package archive that is this app, is signed like the installed copy and has a higher version
 * code gets a non-cancelable install dialog; every other listed file is deleted. Finally it starts
 * CarplayService. Other modes do nothing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.carplay.CarplayService;

import app.device.UpdateHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public final class UpdateCheckTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                UpdateHelper.download(activity, "https://cdn.example/conact_qr/contact_qr.png", null);
                // paid is 1 when a license is stored and 0 otherwise, and it becomes part of the
                // archive name.
                int paid = UpdateHelper.getLicense(activity.getApplicationContext()) == null ? 0 : 1;
                UpdateHelper.download(activity,
                        "https://cdn.example/promo_code/" + "com.autochips.carplayapp@"
                                + Locale.getDefault().getLanguage() + '_'
                                + Locale.getDefault().getCountry() + '@' + "paid" + paid + ".zip",
                        null);
                // Also shows the dialog when no value is stored, since the default 0 is below 5.
                if (activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getInt("privacy", 0) < 5) {
                    activity.showPrivacyDialog();
                }
                // Offer to install downloaded packages of this app, signed like the installed one and
                // newer than it; delete the rest
                long installedVersion = UpdateHelper.getInstalledVersionCode(activity.getApplicationContext());
                File downloadDir = UpdateHelper.downloadDir;
                // File.list returns null when the directory is missing or cannot be read, which
                // skips the scan.
                String[] names = downloadDir.list(ApkFileFilter.dirFilter);
                if (names != null) {
                    for (String name : names) {
                        File apkFile = new File(downloadDir, name);
                        Context context = activity.getApplicationContext();
                        // GET_SIGNATURES is requested so that matchesInstalledPackage can compare
                        // the signers.
                        PackageInfo info = context.getPackageManager()
                                .getPackageArchiveInfo(apkFile.getAbsolutePath(),
                                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                        long versionCode;
                        // An archive that cannot be parsed or does not match gets version 0, so it
                        // is deleted whenever the installed version is 0 or more.
                        if (info != null && matchesInstalledPackage(context, info)) {
                            // getLongVersionCode exists from API 28 (P); older releases only have
                            // the int versionCode.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                versionCode = info.getLongVersionCode();
                            } else {
                                versionCode = info.versionCode;
                            }
                        } else {
                            versionCode = 0L;
                        }
                        Log.i("MainActivity", "Downloaded file:" + name + ",version:" + versionCode);
                        // Example: with installed version 120, an archive of 121 shows the dialog,
                        // while 120 or 119 is deleted.
                        if (versionCode > installedVersion) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(LayoutInflater.from(activity.getApplicationContext())
                                    .inflate(R.layout.install_dialog, null));
                            // With cancelable false and no closing on outside touch, only the
                            // dialog's two buttons can close it.
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            // show() comes before the window styling and findViewById, because the
                            // dialog's content views are created when it is first shown.
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.setWindowAnimations(R.style.dialog_style);
                            ((Button) dialog.findViewById(R.id.bt_cancel))
                                    .setOnClickListener(new DialogDismissListener(dialog, 1));
                            ((Button) dialog.findViewById(R.id.bt_ok))
                                    .setOnClickListener(new DialogActionListener(activity, dialog, apkFile));
                            ((TextView) dialog.findViewById(R.id.tx_title)).setText(R.string.install_title);
                            ((TextView) dialog.findViewById(R.id.tx_content)).setText(R.string.install_message);
                        } else {
                            // A failed deletion is ignored; the file stays and is listed again by
                            // the next scan.
                            try {
                                apkFile.delete();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // The service starts after the scan, also when the directory listing was null.
                CarplayService.start(activity.getApplicationContext());
                break;
            }
            default:
                // Any mode other than 0 ran the activity's pending action, which is not in the tree;
                // nothing constructs this task with such a mode.
                break;
        }
    }

    /**
     * Returns true only when the archive has this app's package name and at least one signature,
     * and its signature array equals the installed package's element by element, in order. If the
     * installed package is not found, it returns false.
     */
    private static boolean matchesInstalledPackage(Context context, PackageInfo archive) {
        if (!context.getPackageName().equals(archive.packageName) || archive.signatures == null
                || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public UpdateCheckTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
