package app.dialog;

import static com.example.autoservice.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;
import com.example.autoservice.myApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.device.UpdateHelper;
import app.device.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static MainActivity start() {
        myApplication.initialized.set(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String remoteLog(MainActivity activity) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(activity.getFilesDir(), "log_data").listFiles();
        for (File f : files == null ? new File[0] : files)
            sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return sb.toString();
    }

    @Test
    public void startUpAsksForPrivacyOnlyBelowFiveRefusals() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0);
        sp.edit().putInt("privacy", 4).commit();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(prompt.findViewById(R.id.webview) != null);
        prompt.dismiss();

        sp.edit().putInt("privacy", 5).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyRefusedCountsAndLogsNothingUntilAcceptedInTheConfirmDialog() throws Exception {
        MainActivity activity = start();
        SharedPreferences sp = activity.getSharedPreferences("SP", 0);
        for (int refusals = 1; refusals <= 2; refusals++) {
            activity.findViewById(R.id.button_privacy).performClick();
            latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog confirm = latestDialog();
            assertEquals(activity.getString(R.string.privacy_title), ((TextView) confirm.findViewById(R.id.tx_title)).getText().toString());
            confirm.findViewById(R.id.bt_cancel).performClick();
            assertFalse(confirm.isShowing());
            assertEquals(refusals, sp.getInt("privacy", 0));
        }
        assertFalse(myApplication.initialized.get());
        assertEquals("", remoteLog(activity));

        activity.findViewById(R.id.button_privacy).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(999, sp.getInt("privacy", 0));
        assertTrue(remoteLog(activity).contains("devinfo="));
    }

    @Test
    public void aboutShowsVersionAndSerial() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_about).performClick();
        AlertDialog about = latestDialog();
        assertEquals(activity.getString(R.string.version_tx, 1L), ((TextView) about.findViewById(R.id.tx_title)).getText().toString());
        String serial = ((TextView) about.findViewById(R.id.tx_content)).getText().toString();
        assertTrue(serial, serial.matches("SN:\\w+-\\w{4}-\\w{4}"));
        assertEquals("SN:" + myApplication.androidId, serial.replace("-", ""));
    }

    @Test
    public void debugLogOpensOnDoubleTapAndFollowsTheLog() {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.button_debug).performClick();
        assertEquals(null, activity.keyDialog);
        activity.findViewById(R.id.button_debug).performClick();
        assertTrue(activity.keyDialog.isShowing());

        myApplication.appendLog("debug line for the dialog");
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = activity.keyDialog.findViewById(R.id.debug_textView);
        assertTrue(text.getText().toString().endsWith("debug line for the dialog\n"));
        activity.keyDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.keyDialog);
        assertEquals(null, activity.logView);
    }

    @Test
    public void savedAccessPointIsWhatTheSessionsReadAndCarplayRestarts() {
        MainActivity activity = start();
        activity.findViewById(R.id.ButtonCarplay).performClick();
        activity.findViewById(R.id.button_settings).performClick();
        AlertDialog settings = latestDialog();
        ((EditText) settings.findViewById(R.id.etx_wifi_name)).setText("CarAP-Test");
        ((EditText) settings.findViewById(R.id.etx_wifi_pswd)).setText("secret-pass");
        ((RadioButton) settings.findViewById(R.id.rbtn_iap2)).setChecked(true);
        while (shadowOf(activity).getNextStartedService() != null) ;
        settings.findViewById(R.id.bt_ok).performClick();

        assertFalse(settings.isShowing());
        SharedPreferences sp = activity.getSharedPreferences("SP", 0);
        assertEquals("CarAP-Test", sp.getString("etx_wifi_name", null));
        assertEquals("secret-pass", sp.getString("etx_wifi_pswd", null));
        assertEquals(1, sp.getInt("key_connType", 0));
        assertEquals("CarAP-Test", ApDefaults.apSsid);
        assertEquals("secret-pass", ApDefaults.apPassword);
        assertEquals("com.example.autoservice.carplay.CarplayService",
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // the next start of the program reads the pair back for the sessions
        ApDefaults.apSsid = null;
        activity.getApplication().onCreate();
        assertEquals("CarAP-Test", ApDefaults.apSsid);
        assertEquals("secret-pass", ApDefaults.apPassword);
    }

    @Test
    public void updateFindsNewerVersionAndDownloadsIt() throws Exception {
        byte[] apk = "newer package".getBytes("UTF-8");
        Files.write(new File(folder.getRoot(), "carplayapp_2.0.apk").toPath(), apk);
        try (UpdateServer server = new UpdateServer(folder.getRoot())) {
            MainActivity activity = start();
            activity.findViewById(R.id.button_settings).performClick();
            AlertDialog settings = latestDialog();
            TextView label = settings.findViewById(R.id.btn_version_new);
            waitFor(() -> label.getText().length() > 0);
            assertEquals(activity.getString(R.string.setting_update_version_new, "2.0"), label.getText().toString());

            Button update = settings.findViewById(R.id.btn_update);
            update.performClick();
            File downloaded = new File(UpdateHelper.downloadDir, "carplayapp_2.0.apk");
            ProgressBar bar = settings.findViewById(R.id.pbar_update);
            waitFor(() -> bar.getProgress() == 100);
            assertFalse(update.isEnabled());
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        }
    }

    @Test
    public void updateFindsNoNewerVersionAndDownloadsNothing() throws Exception {
        Files.write(new File(folder.getRoot(), "carplayapp_1.0.apk").toPath(), new byte[]{1});
        try (UpdateServer server = new UpdateServer(folder.getRoot())) {
            MainActivity activity = start();
            activity.findViewById(R.id.button_settings).performClick();
            AlertDialog settings = latestDialog();
            TextView label = settings.findViewById(R.id.btn_version_new);
            waitFor(() -> label.getText().length() > 0);
            assertEquals(activity.getString(R.string.setting_update_version_newx), label.getText().toString());

            Button update = settings.findViewById(R.id.btn_update);
            update.performClick();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(update.isEnabled());
            assertFalse(new File(UpdateHelper.downloadDir, "carplayapp_1.0.apk").exists());
        }
    }
}
