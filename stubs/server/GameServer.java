import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the game's server (score board and billing), which can't be had here: a small
 * HTTP server on localhost. Battle sends it ?code=..&cost=.. for a charge, with &number=..&score=..
 * for a score upload, and reads back the amount charged. As a billing stand-in it answers every
 * charge unpaid (0) unless a test's own call to setCharging(true) makes it charge the cost; a
 * score upload it answers with 0. Run: java stubs/server/GameServer.java PORT
 */
public final class GameServer implements HttpHandler {
    private final HttpServer server;
    private volatile boolean charging = false;
    /** The query of the last request, for the tests to read */
    public volatile String lastQuery = null;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        lastQuery = query;
        int charged = 0;
        if (charging && parameter(query, "number") == null) {
            charged = Integer.parseInt(parameter(query, "cost"));
        }
        byte[] body = String.valueOf(charged).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[0]));
        System.out.println("Game server stand-in on localhost:" + args[0]);
    }
}
