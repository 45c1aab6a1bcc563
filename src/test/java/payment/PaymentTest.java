package payment;

import static com.example.autoservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.AlertDialogHelper;
import app.device.OrderServer;
import app.dialog.ApDefaults;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    AlipayGateway gateway;
    OrderServer orderServer;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        gateway = new AlipayGateway();
        orderServer = new OrderServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work queued while the activity was set up, before dopay is called.
        shadowOf(Looper.getMainLooper()).idle();
        // the shop page's "pay" button
        activity.new JsBridge(null).dopay("Carplay", "1 year", "99.00", "12");
        // Runs any main-looper work dopay queued before a test reads activity.paymentSession and
        // its popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Closing OrderServer also clears the order.server system property it set; start builds
        // fresh instances for each test.
        gateway.close();
        orderServer.close();
    }

    AlertDialogHelper popup() {
        // The QR popup is the session field of the session's host, cast to SessionCallback; this
        // throws NullPointerException once paymentSession has been cleared.
        return ((com.example.autoservice.SessionCallback) activity.paymentSession.host).session;
    }

    @Test
    public void qrIsShownPolledUnpaidAndTheTradeClosedWhenDismissed() throws Exception {
        AlertDialogHelper popup = popup();
        waitFor(() -> popup.imageBitmap != null);
        ImageView qr = popup.dialog.findViewById(R.id.image_main);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        String tradeNo = activity.paymentSession.outTradeNo;
        assertEquals("WAIT_BUYER_PAY", gateway.trades.get(tradeNo));

        waitFor(() -> "QR code Scanned".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("WAIT_BUYER_PAY", activity.paymentSession.tradeStatus);
        // getInt defaults to 0, so this holds whether networkmfi is unset or was written as 0.
        assertEquals(0, activity.getSharedPreferences("SP", 0).getInt("networkmfi", 0));

        popup.dialog.findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // paymentSession is already cleared once the close click has been processed, but
        // TRADE_CLOSED at the gateway has to be waited for.
        assertNull(activity.paymentSession);
        waitFor(() -> "TRADE_CLOSED".equals(gateway.trades.get(tradeNo)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pay).getVisibility());
    }

    @Test
    public void paidTradeUnlocksUntilTheRefusedOrderCheckAnswers() throws Exception {
        AlertDialogHelper popup = popup();
        waitFor(() -> activity.paymentSession.outTradeNo != null);
        String tradeNo = activity.paymentSession.outTradeNo;
        SharedPreferences sp = activity.getSharedPreferences("SP", 0);
        List<Integer> networkMfi = new ArrayList<>();
        // Records every written networkmfi value in order, so the unlock and its reversal can be
        // checked as a sequence.
        SharedPreferences.OnSharedPreferenceChangeListener watcher = (prefs, key) -> {
            if ("networkmfi".equals(key)) networkMfi.add(prefs.getInt(key, -1));
        };
        sp.registerOnSharedPreferenceChangeListener(watcher);
        // Only the gateway's state changes; the session learns of the payment by querying it, as
        // the alipay.trade.query check below shows.
        gateway.setPaid(tradeNo);

        waitFor(() -> !popup.shown);
        assertTrue(gateway.methods.contains("alipay.trade.query"));
        assertTrue(!gateway.methods.contains("alipay.trade.close"));

        // paid unlocks (networkmfi 1); the order server refuses the order check, so the paid state is taken back
        waitFor(() -> networkMfi.contains(0));
        // Exactly two writes: 1 when payment succeeds, then 0 when the refused order check revokes
        // it.
        assertEquals(Arrays.asList(1, 0), networkMfi);
        assertTrue(orderServer.requests.get(0).contains("type=0"));
        assertTrue(ApDefaults.paymentChecked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pay).getVisibility());
        // The trade stays paid at the gateway, so the revocation is local only; no close was sent.
        assertEquals("TRADE_SUCCESS", gateway.trades.get(tradeNo));
        assertNull(activity.paymentSession);
    }
}
