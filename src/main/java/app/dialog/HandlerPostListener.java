/*
 * Click listeners that forward a button press to MainActivity's main handler as an empty message,
 * so the buy request or register close is handled there.
 */
package app.dialog;

import android.view.View;

import com.example.autoservice.MainActivity;

public final class HandlerPostListener implements View.OnClickListener {

    public static final HandlerPostListener showBuyDialog = new HandlerPostListener(0);
    public static final HandlerPostListener closeRegisterDialog = new HandlerPostListener(1);
    public final int kind;

    public HandlerPostListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {

            case 0:
                // A zero delay still goes through the message queue, so the handler acts after
                // this click callback returns.
                MainActivity.mainHandler.sendEmptyMessageDelayed(MainActivity.MainHandler.TYPE_PENDING_BUY, 0L);
                break;
            // Any kind other than 0 lands here.
            default:
                MainActivity.mainHandler.sendEmptyMessageDelayed(MainActivity.MainHandler.TYPE_CLOSE_REGISTER, 0L);

        }
    }
}
