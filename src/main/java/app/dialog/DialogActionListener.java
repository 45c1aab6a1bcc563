/*
 * Handles clicks on buttons inside dialogs, with one listener type serving three actions: starting
 * an update check from the settings dialog, installing a downloaded APK, and cancelling a CarPlay
 * connection attempt. Each constructor fixes kind, and onClick casts target and extra back to the
 * types that constructor took.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.example.autoservice.MainActivity;
import com.example.autoservice.carplay.CarplayService;
import com.example.autoservice.myApplication;

import app.device.UpdateHelper;

import java.io.File;

public final class DialogActionListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * Kind 1 is the install button, and the file is the APK handed to the installer.
     */
    public DialogActionListener(MainActivity activity, AlertDialog dialog, File file) {
        this.kind = 1;
        this.target = activity;
        this.dialog = dialog;
        this.extra = file;
    }

    /**
     * Kind 2 is the cancel button of the connecting dialog, and the service may be null.
     */
    public DialogActionListener(MainActivity activity, AlertDialog dialog, CarplayService service) {
        this.kind = 2;
        this.target = activity;
        this.dialog = dialog;
        this.extra = service;
    }

    /**
     * Kind 0 is the update button in the settings dialog, which stays open while the check runs.
     */
    public DialogActionListener(ApDefaults settings, AlertDialog dialog, Button button) {
        this.kind = 0;
        this.target = settings;
        this.dialog = dialog;
        this.extra = button;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ApDefaults settings = (ApDefaults) this.target;
                AlertDialog dialog = this.dialog;
                Button button = (Button) this.extra;
                // The button travels to the callback so the result can act on it later. The dialog
                // is not dismissed here.
                UpdateHelper.checkNewVersion(myApplication.versionName, "", new UpdateCheckCallback(settings, dialog, button));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                AlertDialog dialog = this.dialog;
                File file = (File) this.extra;
                // The dialog is closed first. The installer is then started with the application
                // context rather than the activity.
                dialog.dismiss();
                UpdateHelper.installApk(activity.getApplicationContext(), file);
                break;
            }
            default: {
                MainActivity activity = (MainActivity) this.target;
                AlertDialog dialog = this.dialog;
                CarplayService service = (CarplayService) this.extra;
                dialog.dismiss();
                // no CarPlay service runs in the other modes
                if (service != null)
                    service.startConnection(false);
                // Clearing the field marks that no connection attempt is in progress, as
                // DismissHandler kind 0 also does.
                activity.connectingDialog = null;
                break;
            }
        }

    }
}
