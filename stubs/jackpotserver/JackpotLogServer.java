/* Stand-in for the jackpot log server (an outside server, not had here): takes POSTed JSON arrays
 * of events on a loopback port, prints each with the request's device_id header, and replies
 * {"code": 1} with how many it took, or {"code": 2} for a body that isn't such an array. */
package jackpotserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class JackpotLogServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String deviceId = exchange.getRequestHeaders().getFirst("device_id");
            JsonObject reply = new JsonObject();
            try {
                JsonArray events = new JsonParser().parse(body).getAsJsonArray();
                for (JsonElement event : events) {
                    if (!event.isJsonObject()) {
                        throw new IllegalStateException("not an event: " + event);
                    }
                }
                for (JsonElement event : events) {
                    System.out.println("device_id=" + deviceId + " event=" + event);
                }
                reply.addProperty("code", 1);
                reply.addProperty("message", "took " + events.size() + " events");
            } catch (RuntimeException e) {
                reply.addProperty("code", 2);
                reply.addProperty("message", "not a JSON array of events");
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("jackpot log server on http://127.0.0.1:" + port);
    }
}
