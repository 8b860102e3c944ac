/*
 * Stand-in for the Sparrow server, which cannot be had: its /sparrow/scripts/advhistory.php on
 * 127.0.0.1, written from the app's call. It keeps each user's (SUFP) seconds watched (SDURA) in memory.
 * Run: java stubs/server/sparrow/SparrowServer.java 8080
 */
package sparrow;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SparrowServer {
    private final Map<String, Long> history = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        SparrowServer sparrow = new SparrowServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sparrow/scripts/advhistory.php", exchange -> {
            byte[] body = sparrow.record(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    synchronized String record(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String user = params.get("SUFP");
        if (user == null || user.isEmpty()) {
            return "FAILURE: no SUFP";
        }
        long seconds;
        try {
            seconds = Long.parseLong(params.get("SDURA"));
        } catch (NumberFormatException e) {
            return "FAILURE: SDURA is not a number";
        }
        Long before = history.get(user);
        history.put(user, before == null ? seconds : before + seconds);
        return (before == null ? "ADDSUCCESS " : "UPDATESUCCESS ") + history.get(user);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Sparrow server stand-in on http://127.0.0.1:" + args[0]);
    }
}
