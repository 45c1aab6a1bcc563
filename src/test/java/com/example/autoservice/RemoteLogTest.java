/*
 * Checks that log records reach the files directory's log_data folder only after the privacy
 * dialog has been accepted and the log client exists. Each test builds a fresh MainActivity
 * through Robolectric, then either answers the dialog or sets the application's static state
 * directly, calls myApplication.addLog and inspects the folder. The after-method clears the
 * initialized flag because it is static and would otherwise carry consent into the next test.
 */
package com.example.autoservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    File logDir = new File(activity.getFilesDir(), "log_data");

    /**
     * Shows the dialog, clicks the given button and runs the main looper, so the click's posted
     * work finishes before the test checks anything.
     */
    void answerPrivacyDialog(int button) {
        activity.showPrivacyDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void consentIsPerTest() {
        myApplication.initialized.set(false);
    }

    @Test
    public void refusedConsentDropsRecords() {
        answerPrivacyDialog(DialogInterface.BUTTON_NEGATIVE);
        myApplication.addLog("Debug", "no consent", 1);
        assertFalse(logDir.exists());
    }

    @Test
    public void recordBeforeTheClientIsBuiltIsDropped() {
        // initLogService sets the flag first and builds the client after it
        myApplication.logProducer = null;
        myApplication.initialized.set(true);
        myApplication.addLog("Debug", "too early", 1);
        assertFalse(logDir.exists());
    }

    @Test
    public void acceptedConsentKeepsRecords() throws Exception {
        answerPrivacyDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting stores 999 under privacy in the SP preferences, the same mark other tests
        // write to stand for an accepted statement.
        assertEquals(999, activity.getSharedPreferences("SP", 0).getInt("privacy", 0));
        myApplication.addLog("Debug", "with consent", 1);
        String log = new String(Files.readAllBytes(new File(logDir, "log_0.dat").toPath()));
        assertTrue(log, log.contains("Version="));
        assertTrue(log.contains("devinfo="));
        assertTrue(log.contains(":with consent"));
    }
}
