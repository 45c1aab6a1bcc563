/*
 * Runs one precreate call to the gateway for a trade number made from the user id and the current
 * time. On success it stores the trade number in the session, where TradeQueryTask reads it, and
 * posts a 220×220 QR bitmap to the UI thread. A failed answer or an AlipayApiException is only
 * logged, and the session keeps no trade number.
 */
package payment;

import android.graphics.Bitmap;
import android.util.Log;

import com.alipay.api.AlipayApiException;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.example.autoservice.SessionCallback;
import com.example.autoservice.myApplication;

import app.device.UpdateHelper;
import app.dialog.BitmapOrSurfaceTask;
import c3.QrCodeGenerator;

/**
 * Creates the trade at the gateway and shows its QR code in the payment popup.
 */
public final class PrecreateTask implements Runnable {
    public final PaymentSession session;
    public final String amount;
    public final String months;
    public final String subject;

    public PrecreateTask(PaymentSession session, String amount, String months, String subject) {
        this.session = session;
        this.amount = amount;
        this.months = months;
        this.subject = subject;
    }

    @Override
    public final void run() {
        // The session's Host must be a SessionCallback, or this cast throws ClassCastException.
        SessionCallback host = (SessionCallback) session.host;
        // The trade number is the user id, an underscore and the current milliseconds, so two
        // calls in the same millisecond for one user get the same number.
        String outTradeNo = UpdateHelper.getUserId() + "_" + System.currentTimeMillis();
        AlipayTradePrecreateRequest request = new AlipayTradePrecreateRequest();
        // The months value travels in the trade's body field, and all four values are inserted
        // into the JSON as given.
        request.setBizContent("{\"out_trade_no\":\"" + outTradeNo + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"" + subject + "\",\"body\":\"" + months + "\"}");
        try {
            AlipayTradePrecreateResponse response = new DefaultAlipayClient(session.config).execute(request);
            if (response.isSuccess()) {
                // The number stored is the one the gateway echoes back, and its presence is what
                // lets the status polls start querying.
                session.outTradeNo = response.getOutTradeNo();
                Bitmap bitmap = QrCodeGenerator.encode(response.getQrCode(), 220, 220);
                host.activity.runOnUiThread(new BitmapOrSurfaceTask(host.session, bitmap));
            } else {
                // No QR code is shown on a failed answer, and outTradeNo keeps its previous value.
                Log.w("MainActivity", "precreate failed:" + response.getSubCode() + "," + response.getSubMsg());
                myApplication.addLog("Error", "precreate failed:" + response.getSubCode(), 0);
            }
        } catch (AlipayApiException e) {
            Log.w("MainActivity", "precreate:" + e);
            myApplication.addLog("Error", "precreate:" + e, 0);
        }
    }
}
