// Replacement for the online sync server (host sync.example), which can't be had here: a small
// HTTP server, JDK only, holding its state in memory. index.php stores the string of done flags
// posted as "data" for a "facebookid" and answers "success"; get_data.php answers the string last
// stored for that facebookid, or an empty body when it holds none. The app reaches it through the
// JVM's proxy settings (http.proxyHost, http.proxyPort), see README.md.
// Start: java stubs/example/sync/SyncServer.java [port, default 8080]
package example.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SyncServer {
    // Handlers run one at a time on the server's own thread.
    private final Map<String, String> dataByFacebookId = new HashMap<>();
    private final HttpServer server;

    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get_data.php", exchange -> {
            String data = dataByFacebookId.get(form(exchange).get("facebookid"));
            answer(exchange, data == null ? "" : data);
        });
        server.createContext("/index.php", exchange -> {
            Map<String, String> form = form(exchange);
            dataByFacebookId.put(form.get("facebookid"), form.get("data"));
            answer(exchange, "success");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        SyncServer syncServer = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sync server on 127.0.0.1:" + syncServer.getPort());
    }
}
