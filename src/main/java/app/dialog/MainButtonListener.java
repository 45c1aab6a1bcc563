/*
 * Handles the main screen's dialog buttons: kinds 0 and 1 close the info and tip dialogs, and any
 * other kind starts a trial connection. The trial path checks, in order, privacy consent, Wi-Fi
 * chip support, a connected bonded Bluetooth device and an active network, and shows a toast at
 * the first failure. When all checks pass it shows a non-cancelable connecting dialog, starts a
 * CarPlay connection and wires the dialog's cancel button to DialogActionListener. Whatever the
 * outcome, the buy dialog is closed afterwards.
 */
package app.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.ProjectionService;
import com.example.autoservice.carplay.CarplayService;

import android.fxbridge.ConnectionBridge;
import app.device.UpdateHelper;

import java.io.File;
import java.util.Set;

public final class MainButtonListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainButtonListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // Dismissing and then clearing the field lets MainActivity see the dialog as gone.
                // The field must be non-null when this button is clicked.
                activity.infoDialog.dismiss();
                activity.infoDialog = null;
                break;
            case 1:
                activity.tipDialog.dismiss();
                activity.tipDialog = null;
                break;

            default:
                MainActivity mainActivity = this.activity;
                SharedPreferences prefs = mainActivity.getSharedPreferences("SP", 0);
                // 999 is the value PrivacyDialogListener writes on acceptance. A stored 0 (never
                // answered) or any decline count fails this check.
                int checkValue = prefs.getInt("privacy", 0);

                String info;
                if (999 != checkValue) {
                    Toast.makeText(mainActivity, "水果互联需要获取设备的硬件信息才能试用，请先授权隐私声明。", Toast.LENGTH_LONG).show();
                    // Opens the privacy dialog so the user can accept and then try again.
                    mainActivity.showPrivacyDialog();
                } else if (!UpdateHelper.isWifiChipSupported(mainActivity)) {
                    info = "WIFI 热点未打开";
                    Toast.makeText(mainActivity, info, Toast.LENGTH_LONG).show();
                } else {
                    BluetoothManager bm = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = bm.getAdapter();
                    // A missing adapter, as on a device without Bluetooth, leaves this false.
                    boolean deviceConnected = false;
                    if (adapter != null) {
                        Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
                        // The loop does not stop at the first hit. The flag ends true if any
                        // bonded device reports connected.
                        for (BluetoothDevice device : deviceSet) {
                            if (ConnectionBridge.isDeviceConnected(device)) {
                                deviceConnected = true;
                            }
                        }
                    }

                    if (!deviceConnected) {
                        info = "iPhone 手机蓝牙未连接";
                        Toast.makeText(mainActivity, info, Toast.LENGTH_LONG).show();
                    } else {
                        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        // Having no active network and having one that is not yet connected both
                        // count as offline.
                        if (networkInfo == null || !networkInfo.isConnected()) {
                            Toast.makeText(mainActivity, R.string.applying_warning, Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            View dialogView = LayoutInflater.from(mainActivity.getApplicationContext()).inflate(R.layout.normal_dialog, null);
                            builder.setView(dialogView);

                            // Back and touches outside the dialog do not close it; only the cancel
                            // button path does.
                            builder.setCancelable(false);

                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                            Window dialogWindow = dialog.getWindow();
                            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                            dialogWindow.setWindowAnimations(R.style.dialog_style);

                            // the trial connects CarPlay only; in AirPlay/Android Auto mode there is no CarPlay service
                            CarplayService carplayService = ProjectionService.instance instanceof CarplayService
                                    ? (CarplayService) ProjectionService.instance : null;
                            if (carplayService != null) {
                                // The argument is true here and false when DialogActionListener
                                // cancels the attempt.
                                carplayService.startConnection(true);
                            }

                            Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel);
                            cancelButton.setOnClickListener(new DialogActionListener(mainActivity, dialog, carplayService));
                            // Stored on the activity; the cancel path in DialogActionListener sets
                            // it back to null.
                            mainActivity.connectingDialog = dialog;
                        }
                    }
                }

                // This runs on every trial path, the failures above included, so buyDialog must be
                // non-null whenever this listener fires.
                mainActivity.buyDialog.dismiss();
                mainActivity.buyDialog = null;

        }
    }
}
