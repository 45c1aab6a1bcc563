/*
 * On dismissal of the dialog, clears the activity's keyDialog and logView references, so later
 * code finds neither one still set.
 */
package app.dialog;

import android.content.DialogInterface;

import com.example.autoservice.MainActivity;

public class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.keyDialog = null;
        activity.logView = null;
    }

    public DismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
