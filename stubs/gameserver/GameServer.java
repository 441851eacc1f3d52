/*
 * Stand-in for the game's server, which can't be had here. It runs on this machine, on the port
 * that the app's WEB_URL and WEB_URL_TWO strings name, and answers:
 *   /game_url, /game_url_two  the address of the game (any query, e.g. ?channel=leidian)
 *   /order                    a new order: {"id": "<order id>"}
 * Anything else is 404.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class GameServer implements HttpHandler {
    public static final int PORT = 52971;
    public static final String GAME_URL = "http://127.0.0.1:" + PORT + "/index_android.html";
    private static HttpServer server;
    private final AtomicLong orders = new AtomicLong();

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", new GameServer());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (path.equals("/game_url") || path.equals("/game_url_two")) {
            body = GAME_URL;
        } else if (path.equals("/order")) {
            body = "{\"id\": \"" + System.currentTimeMillis() + "-" + orders.incrementAndGet() + "\"}";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("game server stand-in on " + GAME_URL);
    }
}
