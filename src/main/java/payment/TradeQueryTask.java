/*
 * Queries the status of the session's trade and reschedules itself on the session executor every
 * 3000 ms until the trade is paid or closed. Each answer updates session.tradeStatus. A paid trade
 * posts result 0 to the UI thread, and the first WAIT_BUYER_PAY seen posts result 1.
 */
package payment;

import android.util.Log;

import com.alipay.api.AlipayApiException;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.example.autoservice.SessionCallback;

import app.dialog.PaymentResultTask;

import java.util.concurrent.TimeUnit;

/**
 * Polls the trade every 3 s: WAIT_BUYER_PAY once scanned, TRADE_SUCCESS/TRADE_FINISHED once paid.
 */
public final class TradeQueryTask implements Runnable {
    public final PaymentSession session;

    public TradeQueryTask(PaymentSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        SessionCallback host = (SessionCallback) session.host;
        // status stays null when no trade number is set yet or the query threw, and polling then
        // simply continues.
        String status = null;
        if (session.outTradeNo != null) {
            AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
            request.setBizContent("{\"out_trade_no\":\"" + session.outTradeNo + "\"}");
            try {
                AlipayTradeQueryResponse response = new DefaultAlipayClient(session.config).execute(request);
                // an unscanned trade is answered ACQ.TRADE_NOT_EXIST
                status = response.isSuccess() ? response.getTradeStatus() : response.getSubCode();
            } catch (AlipayApiException e) {
                Log.w("MainActivity", "trade query:" + e);
            }
        }
        String last = session.tradeStatus;
        // A poll without a status keeps the last known one, so the WAIT_BUYER_PAY change check
        // compares against real answers only.
        if (status != null) session.tradeStatus = status;
        if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
            host.activity.runOnUiThread(new PaymentResultTask(host, host.session, 0));
        } else if (!"TRADE_CLOSED".equals(status)) {
            // Shows result 1 only on the change into WAIT_BUYER_PAY. For example, last null and
            // status WAIT_BUYER_PAY shows it, and the next poll with the same status does not.
            if ("WAIT_BUYER_PAY".equals(status) && !status.equals(last)) {
                host.activity.runOnUiThread(new PaymentResultTask(host, host.session, 1));
            }
            // The same task instance is scheduled again, and pollFuture always holds the latest
            // run so it can be cancelled.
            session.pollFuture = session.executor.schedule(this, 3000L, TimeUnit.MILLISECONDS);
        }
    }
}
