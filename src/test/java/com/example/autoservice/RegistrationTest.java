package com.example.autoservice;

import static com.example.autoservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.autochips.carplayapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.device.OrderServer;
import app.dialog.RefreshTask;
import app.device.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    OrderServer orderServer;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        orderServer = new OrderServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        orderServer.close();
    }

    @Test
    public void usbKeyBroadcastOpensRegisterDialogAndRefusedActivationLeavesItUnregistered() throws Exception {
        activity.sendBroadcast(new Intent("com.android.usb.USBKEY_AUTH"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = activity.registerDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pay).getVisibility());

        // the activation query a second later is refused by the licence server
        waitFor(() -> !orderServer.requests.isEmpty()
                && ((TextView) dialog.findViewById(R.id.register_msg)).getText().length() > 0);
        assertTrue(orderServer.requests.get(0).contains("userId=" + UpdateHelper.getUserId()));
        assertEquals(activity.getString(R.string.register_failure),
                ((TextView) dialog.findViewById(R.id.register_msg)).getText().toString());
        assertFalse(UpdateHelper.isPaidDevice(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pay).getVisibility());
    }

    @Test
    public void wrongCodeIsRefusedAndStateUnchanged() throws Exception {
        activity.sendBroadcast(new Intent("com.android.usb.USBKEY_AUTH"));
        shadowOf(Looper.getMainLooper()).idle();
        // the activation query's refusal is in first
        waitFor(() -> activity.getSharedPreferences("SP", 0).contains("isPaidDevice"));
        String before = activity.getSharedPreferences("SP", 0).getString("isPaidDevice", null);
        for (int id : activity.passwordIds) {
            ((EditText) activity.registerDialog.findViewById(id)).setText("Z");
        }
        assertEquals(activity.getString(R.string.register_failure),
                ((TextView) activity.registerDialog.findViewById(R.id.register_msg)).getText().toString());
        assertEquals(before, activity.getSharedPreferences("SP", 0).getString("isPaidDevice", null));
        assertFalse(UpdateHelper.isPaidDevice(activity));
        assertNull(UpdateHelper.getLicense(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pay).getVisibility());
        assertEquals(View.VISIBLE, activity.registerDialog.findViewById(R.id.passText).getVisibility());
    }

    @Test
    public void activationAcceptedWhileNoRegisterDialogIsOpenHidesThePayButton() {
        // what an accepted activation leaves (ResultHandler), then the refresh it posts
        activity.getSharedPreferences("SP", 0).edit().putString("isPaidDevice", new String(UpdateHelper.buildPaidCode())).commit();
        new RefreshTask(activity, 1).run();
        assertNull(activity.registerDialog);
        assertEquals(View.GONE, activity.findViewById(R.id.button_pay).getVisibility());
    }

    @Test
    public void unlicensedConnectionNagsWithTheBuyDialogAgainAndAgain() throws Exception {
        Intent service = TestSupport.lastStartedService(activity);
        Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                .asSubclass(android.app.Service.class), service).create();
        activity.connectionListener.onConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog buy = activity.buyDialog;
        assertNotNull(buy);
        assertTrue(buy.isShowing());
        View close = buy.findViewById(R.id.button_close);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());

        // message 9 takes the dialog down and re-arms the cycle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(activity.buyDialog);
        assertFalse(buy.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNotNull(activity.buyDialog);
        assertTrue(activity.buyDialog.isShowing());
    }
}
