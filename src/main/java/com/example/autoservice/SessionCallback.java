/*
 * Serves as a PaymentSession.Host that only keeps the MainActivity and AlertDialogHelper passed to
 * its constructor in public final fields.
 */
package com.example.autoservice;

import payment.PaymentSession;

import app.device.AlertDialogHelper;

public class SessionCallback implements PaymentSession.Host {
    public final MainActivity activity;
    public final AlertDialogHelper session;

    public SessionCallback(MainActivity activity, AlertDialogHelper session) {
        this.activity = activity;
        this.session = session;
    }
}
