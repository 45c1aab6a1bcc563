/*
 * Saves the settings dialog. It validates the hotspot name and password, writes them and the
 * connection, audio and full-screen choices to preferences, and updates the ApDefaults statics. It
 * then closes the dialog and, when the CarPlay button is the selected one, switches the activity's
 * service.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.autochips.carplayapp.R;

public final class WifiSaveListener implements View.OnClickListener {
    public final ApDefaults settings;
    public final EditText nameField;
    public final EditText passwordField;
    public final SharedPreferences prefs;
    public final AlertDialog dialog;

    public WifiSaveListener(ApDefaults settings, EditText nameField, EditText passwordField, SharedPreferences prefs, AlertDialog dialog) {
        this.settings = settings;
        this.nameField = nameField;
        this.passwordField = passwordField;
        this.prefs = prefs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String name = nameField.getText().toString();
        String pswd = passwordField.getText().toString();
        SharedPreferences.Editor editor = prefs.edit();
        // The name needs at least 3 characters and the password at least 8. On failure nothing is
        // written and the dialog stays open.
        if (name.length() < 3 || pswd.length() < 8) {
            Toast.makeText(settings.activity, "名称长度最少3个字符，密码长度最少8个字符", Toast.LENGTH_LONG).show();
            return;
        }
        editor.putString("etx_wifi_name", name);
        editor.putString("etx_wifi_pswd", pswd);
        // The statics change at once, ahead of apply's background write, so the next settings
        // dialog shows the new values.
        ApDefaults.apSsid = name;
        ApDefaults.apPassword = pswd;

        RadioGroup group = dialog.findViewById(R.id.rbtn_conntype);
        RadioButton button = group.findViewById(R.id.rbtn_iap2);
        // Stores 1 for iAP2 and 2 otherwise; MenuClickListener treats anything but 1 as mDNS.
        editor.putInt("key_connType", button.isChecked() ? 1 : 2);

        group = dialog.findViewById(R.id.rbtn_audio_channel);
        button = group.findViewById(R.id.rbtn_audio_carplay);
        editor.putInt("key_audio_channel", button.isChecked() ? 1 : 0);

        CheckBox fullScreenCheck = dialog.findViewById(R.id.box_fullscreen);
        editor.putInt("key_fullscreen", fullScreenCheck.isChecked() ? 1 : 0);

        // A single apply commits all five keys together.
        editor.apply();

        dialog.dismiss();

        int buttonId = settings.selectedButtonId;
        // The service is switched, with that button id, only when the CarPlay button is the
        // selected one.
        if (buttonId == R.id.ButtonCarplay)
            settings.activity.switchService(buttonId);
    }
}
