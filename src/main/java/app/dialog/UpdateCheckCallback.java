/*
 * Carries the update button's context from DialogActionListener to the result of an update check,
 * and hands the outcome to UpdateOrPayTask on the UI thread.
 */
package app.dialog;

import android.app.AlertDialog;
import android.widget.Button;

import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.tools.Result;

import java.util.Map;

public final class UpdateCheckCallback implements AndroidAutoService.ResultCallback {
    public final ApDefaults settings;
    public final AlertDialog dialog;
    public final Button button;

    public UpdateCheckCallback(ApDefaults settings, AlertDialog dialog, Button button) {
        this.settings = settings;
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void onResult(String s, Result result) {
        // The data is cast to a Map before the thread switch, so a non-map payload throws
        // ClassCastException on the calling thread.
        Map<?, ?> data = (Map<?, ?>) result.getData();
        settings.activity.runOnUiThread(new UpdateOrPayTask(settings, result, data, dialog, button));
    }
}
