// Stand-in for the update server and the cdn (not reachable here): one HTTP server on 127.0.0.1
// that answers version checks and serves files from a folder. It sets the system properties
// "update.server" and "cdn.server", which point UpdateHelper at it.
package app.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UpdateServer implements Closeable {
    public final File folder;
    public final String url;
    private final HttpServer server;

    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("update.server", url);
        System.setProperty("cdn.server", url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/version")) {
            body = versionAnswer(queryValue(exchange.getRequestURI().getQuery(), "version"))
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // the newest "<name>_<version>.apk" of the folder is offered when it is newer than the asked version
    private String versionAnswer(String asked) {
        String newest = null;
        String newestFile = null;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".apk") && name.indexOf('_') > 0) {
                String version = name.substring(name.lastIndexOf('_') + 1, name.length() - 4);
                if (newest == null || compare(version, newest) > 0) {
                    newest = version;
                    newestFile = name;
                }
            }
        }
        if (newest == null || compare(newest, asked) <= 0) {
            return "{\"code\":0,\"message\":\"no newer version\"}";
        }
        return "{\"code\":1,\"message\":\"new version\",\"data\":{\"versionCode\":\"" + newest
                + "\",\"apkUrl\":\"" + url + "/" + newestFile + "\"}}";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String queryValue(String query, String key) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return java.net.URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("update.server");
        System.clearProperty("cdn.server");
    }
}
