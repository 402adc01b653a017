/*
 * Serves the platform lookup on a free loopback port, chosen by binding port 0. The handler
 * decodes the query and answers from the table only when projectId is 1. It then counts each reply
 * in answered, which a caller can poll after a request.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's server, on loopback: it answers the platform lookup
 * GET login/getRegisterPlatformInfo.do?JQCode=..&projectId=1 from a table of currency codes to
 * {platformId, agentId}, with ret 1 for a code it does not know.
 */
public class GameServer {
    private final HttpServer server;
    private final Map<String, int[]> platforms;
    public final AtomicInteger answered = new AtomicInteger();

    public GameServer(Map<String, int[]> platforms) throws IOException {
        this.platforms = platforms;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login/getRegisterPlatformInfo.do", this::platformInfo);
        server.start();
    }

    /** The base URL that the app's interfaceUrl property takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void platformInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int[] ids = "1".equals(query.get("projectId")) ? platforms.get(query.get("JQCode")) : null;
        String body = ids == null ? "{\"ret\":1}"
                : "{\"ret\":0,\"data\":{\"platformId\":" + ids[0] + ",\"agentId\":" + ids[1] + "}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.incrementAndGet();
    }
}
