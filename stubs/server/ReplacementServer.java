/*
 * Binds one loopback-only server per port, all sharing the static REPORTS list, so reports sent to
 * any port collect together; /report replies with the text true.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement, on this machine, for the app's outside servers: /ip (IP lookup) answers the caller's
 * address, /report records each text it gets, /update answers the newest version code it was started with.
 */
public class ReplacementServer {

    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static List<HttpServer> start(int newestVersion, int... ports) throws IOException {
        List<HttpServer> servers = new ArrayList<>();
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/ip", ex -> answer(ex, ex.getRemoteAddress().getAddress().getHostAddress()));
            server.createContext("/report", ex -> answer(ex, String.valueOf(REPORTS.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
            server.createContext("/update", ex -> answer(ex, String.valueOf(newestVersion)));
            server.start();
            servers.add(server);
        }
        return servers;
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
