/*
 * Writes the outcome of the settings dialog's version check into its btn_version_new view. That is
 * the newest version when the server reports code 1, and a fixed string resource otherwise.
 */
package app.dialog;

import android.app.AlertDialog;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.androidauto.AndroidAutoService;
import com.example.autoservice.tools.Result;

import java.util.Map;

public final class VersionCheckCallback implements AndroidAutoService.ResultCallback {
    public final ApDefaults settings;
    public final AlertDialog dialog;

    public VersionCheckCallback(ApDefaults settings, AlertDialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(String resultTag, Result result) {
        // The cast comes before the code check, so the data must be a Map or null even when the
        // code is not 1.
        Map<?, ?> response = (Map<?, ?>) result.getData();
        int code = result.getCode().intValue();
        String text;
        TextView versionView;
        // For code 1, versionCode is read as a String and formatted into
        // setting_update_version_new.
        if (code == 1) {
            String version = (String) response.get("versionCode");
            text = settings.getString(R.string.setting_update_version_new, version);
            versionView = dialog.findViewById(R.id.btn_version_new);
            versionView.setText(text);
        } else {
            TextView defTextView = dialog.findViewById(R.id.btn_version_new);
            defTextView.setText(R.string.setting_update_version_newx);
        }
    }
}
