/*
 * Stand-in for Tencent's LEB WebRTC signalling server (a cloud service, not to be had here): on
 * 127.0.0.1 it takes a player's offer SDP and answers with an SDP made from it (same media
 * sections, sending where the offer receives); a malformed offer or a missing stream URL gets an
 * error code and no SDP. Run: SignallingServer.main({"18482"}).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignallingServer {
    public static final int MALFORMED = 400;
    private final HttpServer server;

    private SignallingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SignallingServer start(int port) throws IOException {
        return new SignallingServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18482);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(new String(Exchanges.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject local = request.getAsJsonObject("localsdp");
            String sdp = local == null || !local.has("sdp") ? "" : local.get("sdp").getAsString();
            String streamUrl = request.has("streamurl") ? request.get("streamurl").getAsString() : "";
            if (!"offer".equals(local == null || !local.has("type") ? null : local.get("type").getAsString())
                    || !sdp.startsWith("v=0") || !sdp.contains("\nm=") || streamUrl.isEmpty()) {
                reply.addProperty("errcode", MALFORMED);
                reply.addProperty("errmsg", "malformed offer or missing stream url");
            } else {
                JsonObject remote = new JsonObject();
                remote.addProperty("type", "answer");
                remote.addProperty("sdp", answer(sdp));
                reply.addProperty("errcode", 0);
                reply.addProperty("errmsg", "");
                reply.add("remotesdp", remote);
            }
        } catch (RuntimeException e) {
            reply.addProperty("errcode", MALFORMED);
            reply.addProperty("errmsg", "request is not an offer: " + e.getMessage());
        }
        Exchanges.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The answer repeats the offer's lines, its ICE credentials, fingerprint and candidates
     * included, and changes only the origin line and a=recvonly. A WebRTC answerer per the
     * standard puts its own ICE credentials, DTLS fingerprint and candidates into the answer.
     */
    private static String answer(String offer) {
        StringBuilder answer = new StringBuilder();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 2 IN IP4 127.0.0.1";
            } else if (line.equals("a=recvonly")) {
                line = "a=sendonly";
            }
            answer.append(line).append("\r\n");
        }
        return answer.toString();
    }
}
