package payment;

import com.alipay.api.AlipayConfig;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * One Alipay QR trade: its precreate, the status polls and the close run on its own executor.
 * The gateway and the merchant keys come from the system properties "alipay.gateway",
 * "alipay.appId", "alipay.privateKey" and "alipay.publicKey".
 */
public class PaymentSession {
    public interface Host {
    }

    public final Host host;
    public final ScheduledExecutorService executor;
    public final AlipayConfig config;
    public volatile ScheduledFuture<?> pollFuture;
    public volatile String tradeStatus;
    public volatile String outTradeNo;

    public PaymentSession(Host host) {
        this.host = host;
        ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(1);
        // a shut down session runs no further polls
        e.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.executor = e;
        config = new AlipayConfig();
        config.setServerUrl(System.getProperty("alipay.gateway", "https://openapi.alipay.com/gateway.do"));
        config.setAppId(System.getProperty("alipay.appId"));
        config.setPrivateKey(System.getProperty("alipay.privateKey"));
        config.setAlipayPublicKey(System.getProperty("alipay.publicKey"));
        config.setFormat("json");
        config.setCharset("UTF-8");
        config.setSignType("RSA2");
    }
}
