/*
 * Handles the buttons of the privacy and purchase prompts. Kind 0 records a decline by counting it
 * in the "privacy" preference. Kind 1 records consent as 999 and starts logging with device build
 * info. Any other kind closes the buy dialog and, on a device that is neither paid nor
 * network-MFI, reschedules main-handler messages 1 and 9.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.example.autoservice.MainActivity;
import com.example.autoservice.myApplication;

import app.device.UpdateHelper;

public final class PrivacyDialogListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public PrivacyDialogListener(MainActivity activity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity;
        AlertDialog dialog;
        switch (this.kind) {
            case 0:
                activity = this.activity;
                dialog = this.dialog;
                dialog.dismiss();
                SharedPreferences prefs = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
                int privacyCount = prefs.getInt("privacy", 0);

                // counts declines, restarting after more than 10
                SharedPreferences.Editor privacyEditor = prefs.edit();
                // Example: a stored 3 becomes 4, 10 becomes 11, and 11 becomes 1. A previous 999
                // consent also drops to 1, so MainButtonListener then asks for consent again.
                privacyEditor.putInt("privacy", (privacyCount <= 10 ? privacyCount : 0) + 1);
                privacyEditor.apply();
                break;
            case 1:
                activity = this.activity;
                dialog = this.dialog;
                dialog.dismiss();

                SharedPreferences.Editor editor = activity.getSharedPreferences("SP", Context.MODE_PRIVATE).edit();
                // 999 is the exact value MainButtonListener requires before it starts a trial.
                editor.putInt("privacy", 999);
                editor.apply();

                // Logging starts only after consent has been written, and the device info is
                // logged right after that.
                myApplication.initLogService(activity.getApplicationContext());
                String info = activity.collectBuildInfo();
                myApplication.addLog("devinfo", info, 1);
                break;

            default:
                activity = this.activity;
                dialog = this.dialog;
                dialog.dismiss();
                activity.buyDialog = null;

                if (!UpdateHelper.isPaidDevice(activity.getApplicationContext())
                        && !UpdateHelper.isNetworkMfi(activity.getApplicationContext())) {
                    Handler handler = MainActivity.mainHandler;
                    // Removing each message first keeps a single pending copy, so repeated clicks
                    // restart the timers instead of stacking them. Message 1 fires after 360000 ms
                    // (6 minutes), and message 9 fires eight seconds later.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 360000L);
                    handler.removeMessages(9);
                    handler.sendEmptyMessageDelayed(9, 368000L);
                }
        }

    }
}
