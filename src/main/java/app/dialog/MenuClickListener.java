/*
 * Handles the settings menu items, each kind opening a different dialog. Kind 0 shows a contact
 * dialog with the version and a dash-grouped serial number, kind 1 opens a debug log viewer on a
 * quick double click, kind 2 shows the privacy dialog, and any other kind opens the hotspot and
 * connection settings dialog. That settings dialog is filled from the "SP" preferences and the
 * ApDefaults statics. Its OK and update buttons are wired to WifiSaveListener, which stores the
 * choices, and DialogActionListener, which starts an update check.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.myApplication;

import app.device.AlertDialogHelper;
import app.device.UpdateHelper;

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final ApDefaults settings;

    public MenuClickListener(ApDefaults settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                Activity activity = settings.activity;
                String text = activity.getString(R.string.version_tx, UpdateHelper.getVersionCode(activity.getApplicationContext()));
                // shown as "SN:...-XXXX-XXXX"
                StringBuilder serialNumber = new StringBuilder("SN:" + myApplication.androidId);
                // With a 16-character id the builder holds 19 characters, so the first insert at
                // 11 puts a dash before the last 8. The length is then 20, so the insert at 16
                // splits those 8 into two groups of 4. Fewer than 8 characters in total makes
                // insert throw StringIndexOutOfBoundsException.
                serialNumber.insert(serialNumber.length() - 8, '-');
                serialNumber.insert(serialNumber.length() - 4, '-');

                AlertDialogHelper helper = new AlertDialogHelper(activity);
                helper.imageResId = R.mipmap.contact_qr;
                // Only slots 1 and 2 of contentTexts are set here, next to the contact_qr image.
                helper.contentTexts[1] = text;
                helper.contentTexts[2] = serialNumber.toString();
                helper.cancelable = true;
                helper.canceledOnTouchOutside = true;
                helper.show();
                break;
            }
            case 1: {
                // a second click within 600 ms opens the debug log dialog
                long currentTime = SystemClock.elapsedRealtime();
                // lastClickTime lives on ApDefaults, so every listener holding the same settings
                // shares the window. elapsedRealtime is used so that wall-clock changes do not
                // affect the gap.
                if ((currentTime - settings.lastClickTime) < 600L) {
                    MainActivity activity = settings.activity;
                    // Only one debug dialog exists at a time. Another quick double click while it
                    // is open does nothing.
                    if (activity.keyDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
                        View debugView = inflater.inflate(R.layout.debug_layout, null);
                        builder.setView(debugView);
                        builder.setCancelable(true);
                        AlertDialog debugDialog = builder.create();
                        debugDialog.setCanceledOnTouchOutside(true);
                        debugDialog.setOnDismissListener(new DismissListener(activity));
                        // Setting FLAG_NOT_FOCUSABLE before show keeps the window from taking key
                        // input focus.
                        debugDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        debugDialog.show();
                        Window win = debugDialog.getWindow();
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        int widthPixels = dm.widthPixels;
                        int heightPixels = dm.heightPixels;
                        // Each side is three quarters of the screen, using integer division; a
                        // 1280 by 720 display gives 960 by 540.
                        win.setLayout(widthPixels * 3 / 4, heightPixels * 3 / 4);
                        // The same EditText is kept in activity.logView.
                        EditText textView = activity.logView = debugDialog.findViewById(R.id.debug_textView);
                        // The log text is filled in only while a projection service instance
                        // exists; otherwise the view stays empty.
                        if (ProjectionService.instance != null) {
                            String errorInfoLog = myApplication.logBuffer.toString();
                            textView.setText(errorInfoLog);
                        }

                        activity.keyDialog = debugDialog;
                    }
                }

                // Updated on every click, whether or not the dialog opened, so each click starts a
                // new 600 ms window.
                settings.lastClickTime = currentTime;
                break;
            }
            case 2:
                this.settings.activity.showPrivacyDialog();
                break;
            default: {
                AlertDialog.Builder builder = new AlertDialog.Builder(settings.activity);
                View dialogView = LayoutInflater.from(settings.activity).inflate(R.layout.setting_dialog, null);
                builder.setView(dialogView);
                // Back and outside touches do not close it; only its buttons do.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setWindowAnimations(R.style.dialog_style);
                SharedPreferences prefs = settings.activity.getApplicationContext().getSharedPreferences("SP", Context.MODE_PRIVATE);

                Button cancelButton = dialog.findViewById(R.id.bt_cancel);
                EditText nameField = dialog.findViewById(R.id.etx_wifi_name);
                // The fields start from the ApDefaults statics, which WifiSaveListener updates on
                // a valid save.
                nameField.setText(ApDefaults.apSsid);
                EditText passwordField = dialog.findViewById(R.id.etx_wifi_pswd);
                passwordField.setText(ApDefaults.apPassword);
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 0));

                Button okButton = dialog.findViewById(R.id.bt_ok);
                // WifiSaveListener validates these two fields and writes them, along with the
                // radio and checkbox choices, back to prefs.
                okButton.setOnClickListener(new WifiSaveListener(settings, nameField, passwordField, prefs, dialog));

                RadioGroup group = dialog.findViewById(R.id.rbtn_conntype);
                int connType = prefs.getInt("key_connType", 0);
                // A stored 1 selects iAP2. Any other value, including the default 0 and the 2 that
                // WifiSaveListener writes, selects mDNS.
                if (connType == 1) {
                    ((RadioButton) group.findViewById(R.id.rbtn_iap2)).setChecked(true);
                } else {
                    ((RadioButton) group.findViewById(R.id.rbtn_mdns)).setChecked(true);
                }

                group = dialog.findViewById(R.id.rbtn_audio_channel);
                int audioChannel = prefs.getInt("key_audio_channel", 1);
                // The default 1 selects the CarPlay audio channel; WifiSaveListener stores 1 for
                // CarPlay and 0 for Bluetooth.
                if (audioChannel == 1) {
                    ((RadioButton) group.findViewById(R.id.rbtn_audio_carplay)).setChecked(true);
                } else {
                    ((RadioButton) group.findViewById(R.id.rbtn_audio_bluetooth)).setChecked(true);
                }

                CheckBox fullScreenCheck = dialog.findViewById(R.id.box_fullscreen);
                int fullScreen = prefs.getInt("key_fullscreen", 0);
                // Any positive stored value counts as full screen.
                fullScreenCheck.setChecked(fullScreen > 0);

                TextView versionText = dialog.findViewById(R.id.txv_version);
                versionText.setText(settings.getString(R.string.setting_update_version, myApplication.versionName));
                // The result reaches VersionCheckCallback, which writes the newest-version text
                // into this same dialog.
                UpdateHelper.checkNewVersion(myApplication.versionName, "", new VersionCheckCallback(settings, dialog));

                Button updateButton = dialog.findViewById(R.id.btn_update);
                // The update button starts a second check, whose result UpdateCheckCallback
                // handles.
                updateButton.setOnClickListener(new DialogActionListener(settings, dialog, updateButton));
                break;
            }
        }

    }
}
