// Stand-in for the vendor's order and activation (licence) server (not reachable here): an HTTP server on
// 127.0.0.1 that refuses every order check and activation query (code 70001, no access). The system property
// "order.server" points UpdateHelper.checkOrder at it.
package app.device;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderServer implements Closeable {
    public final String url;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public OrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "{\"code\":70001,\"message\":\"no access\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("order.server", url);
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("order.server");
    }
}
