/*
 * Stand-in for the MAM server (module store, its sign-in, app update check and start-page advert),
 * which cannot be had here. Plain Java on 127.0.0.1 under /mam/v5/app/, serving from a data folder
 * (mam.json and files/): the module lists with each user's favorites, one module's detail, the
 * latest app version, the advert, the favorite add/remove/sort and user/pwdlogin and
 * user/autologin, and the files the lists point at. Favorites, sessions and tokens are kept in
 * memory for as long as it runs; the sign is checked with MapSDK.sign's rule and the password is
 * decrypted with the app key (EncryptUtil's AES). Start: java -cp CLASSPATH standin.MamServer DATA_DIR PORT
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MamServer {
    public static final String BASE = "/mam/v5/app/";
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final JsonObject data;
    private final Map<String, List<String>> favorites = new HashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, String> secretUsers = new HashMap<>();

    public MamServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "mam.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        new MamServer(new File(args.length > 0 ? args[0] : "stubs/mam-data"), args.length > 1 ? Integer.parseInt(args[1]) : 18480);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            if (path.startsWith("files/")) {
                sendFile(exchange, new File(new File(dataDir, "files"), path.substring("files/".length())));
                return;
            }
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(Exchanges.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String user = tokenUsers.get(exchange.getRequestHeaders().getFirst("accessToken"));
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE;
            Object answer;
            switch (path) {
                case "app/getAppWidgets":
                    answer = ok(widgets(null));
                    break;
                case "app/getUserWidgets":
                case "app/getUserWidgetList":
                    answer = user == null ? fail(30004, "access token expired") : ok(widgets(user));
                    break;
                case "app/getWidget":
                    answer = ok(module(first(params, "identifier"), user));
                    break;
                case "app/checkUpdateForApp":
                    if (!data.has("latestVersion")) { // no version released under the app key
                        answer = fail(40004, "no version released");
                        break;
                    }
                    JsonObject version = data.getAsJsonObject("latestVersion").deepCopy();
                    version.addProperty("bundle", host + version.get("bundle").getAsString());
                    JsonObject update = new JsonObject();
                    update.add("latestVersion", version);
                    answer = ok(update);
                    break;
                case "app/advert/startpage":
                    JsonArray adverts = data.getAsJsonArray("adverts").deepCopy();
                    for (JsonElement advert : adverts) {
                        for (JsonElement media : advert.getAsJsonObject().getAsJsonArray("medias")) {
                            media.getAsJsonObject().addProperty("url", host + media.getAsJsonObject().get("url").getAsString());
                        }
                    }
                    answer = ok(adverts);
                    break;
                case "custom/favorite/add":
                case "custom/favorite/remove":
                case "custom/favorite/sort":
                    answer = user == null ? fail(30004, "access token expired") : favorite(path.substring("custom/favorite/".length()), user, params.get("modules"));
                    break;
                case "user/pwdlogin":
                    answer = pwdLogin(params);
                    break;
                case "user/autologin":
                    answer = autoLogin(params);
                    break;
                default:
                    Exchanges.send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            Exchanges.send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Exchanges.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The categories with their modules; for a user, favorites get display type 2, others 1. */
    private synchronized JsonObject widgets(String user) {
        JsonArray categories = data.getAsJsonArray("categories").deepCopy();
        for (JsonElement category : categories) {
            for (JsonElement module : category.getAsJsonObject().getAsJsonArray("modules")) {
                mark(module.getAsJsonObject(), user);
            }
        }
        JsonObject widgets = new JsonObject();
        widgets.add("categories", categories);
        return widgets;
    }

    private synchronized JsonElement module(String identifier, String user) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            for (JsonElement module : category.getAsJsonObject().getAsJsonArray("modules")) {
                if (module.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                    return mark(module.getAsJsonObject().deepCopy(), user);
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    private JsonObject mark(JsonObject module, String user) {
        if (user != null) {
            List<String> list = favorites.get(user);
            module.addProperty("displayType", list != null && list.contains(module.get("identifier").getAsString()) ? 2 : 1);
        }
        return module;
    }

    private synchronized Map<String, Object> favorite(String action, String user, List<String> modules) {
        if (modules == null || modules.isEmpty()) return fail(40001, "no modules");
        List<String> list = favorites.computeIfAbsent(user, k -> new ArrayList<>());
        for (String identifier : modules) {
            if (module(identifier, null) == JsonNull.INSTANCE) return fail(40002, "unknown module " + identifier);
        }
        if ("add".equals(action)) {
            for (String identifier : modules) {
                if (!list.contains(identifier)) list.add(identifier);
            }
        } else if ("remove".equals(action)) {
            list.removeAll(modules);
        } else {
            List<String> sorted = new ArrayList<>(modules);
            sorted.retainAll(list);
            list.removeAll(sorted);
            sorted.addAll(list);
            list.clear();
            list.addAll(sorted);
        }
        return ok(list);
    }

    private synchronized Map<String, Object> pwdLogin(Map<String, List<String>> params) throws Exception {
        if (!signed(params)) return fail(10001, "sign error");
        String username = first(params, "username");
        String password = first(params, "password");
        if (Boolean.parseBoolean(first(params, "encrypt"))) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(data.get("appKey").getAsString()), "AES"));
            password = new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        }
        JsonObject user = user(username);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return fail(20001, "wrong user name or password");
        }
        String secretKey = UUID.randomUUID().toString();
        secretUsers.put(secretKey, username);
        return ok(session(user, secretKey));
    }

    private synchronized Map<String, Object> autoLogin(Map<String, List<String>> params) {
        if (!signed(params)) return fail(10001, "sign error");
        String secretKey = first(params, "secretKey");
        String username = secretUsers.get(secretKey);
        if (username == null) return fail(20002, "unknown secret key");
        return ok(session(user(username), secretKey));
    }

    /** A new access token for the user, with the user's info and roles. */
    private JsonObject session(JsonObject user, String secretKey) {
        String accessToken = UUID.randomUUID().toString();
        tokenUsers.put(accessToken, user.get("username").getAsString());
        JsonObject userInfo = new JsonObject();
        userInfo.add("username", user.get("username"));
        userInfo.add("extras", user.get("extras"));
        JsonObject privileges = new JsonObject();
        privileges.add("roles", user.get("roles"));
        JsonObject session = new JsonObject();
        session.addProperty("secretKey", secretKey);
        session.addProperty("accessToken", accessToken);
        session.add("userInfo", userInfo);
        session.add("privileges", privileges);
        return session;
    }

    private JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) return user.getAsJsonObject();
        }
        return null;
    }

    /** MapSDK.sign's rule: MD5 hex of "k1=v1&k2=v2..." in key order, the sign left out. */
    private static boolean signed(Map<String, List<String>> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) continue;
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue().get(0));
        }
        return String.format("%032x", new BigInteger(1, md5(text.toString()))).equals(first(params, "sign"));
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("msg", "ok");
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            Exchanges.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            Exchanges.send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        // One range, "bytes=from-" or "bytes=from-to", answered with 206 and Content-Range.
        String[] bounds = range.substring("bytes=".length()).split("-", 2);
        // A suffix range such as "bytes=-500" leaves bounds[0] empty, so parseInt throws and the
        // handler answers 500. A start past the end of the file makes copyOfRange throw, which
        // also ends in 500, where an HTTP server following the standard would answer 416. Several
        // comma-separated ranges are not split either.
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        Exchanges.send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, from, to + 1));
    }
}
