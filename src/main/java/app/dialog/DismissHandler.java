/*
 * Resets state held on MainActivity when a dialog closes: kind 0 ends a connection attempt, and
 * any other kind tears down the active payment session.
 */
package app.dialog;

import android.content.DialogInterface;

import com.example.autoservice.MainActivity;

import payment.PaymentSession;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;

    public DismissHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        switch (this.kind) {
            case 0: {
                activity.connectingDialog = null;
                activity.connectAttempts = 0;
                break;
            }
            default: {
                PaymentSession session = activity.paymentSession;
                if (session != null) {
                    // The cleanup is queued before shutdown because a shut-down executor takes no
                    // new tasks but still runs queued ones. A null session means there is nothing
                    // to clean up.
                    session.executor.execute(new CleanupTask(session));
                    session.executor.shutdown();
                    activity.paymentSession = null;
                }
                break;
            }
        }
    }
}
