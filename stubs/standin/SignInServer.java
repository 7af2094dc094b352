/*
 * Stand-in for the sign-in server (LoginClient's API; the real one cannot be had), for runs on
 * this machine: BuildConfig.LOGIN_API_URL points the app at it (127.0.0.1:18481 in the README's
 * commands). It keeps accounts for real, in memory:
 * - auth_login (DeviceID, Code, ClientType WeChat/Alipay/Tiktok): the service and its code name an
 *   account; a new one is made on first sight. isNew is "1" while the account has no phone number
 *   or e-mail address. Answers a session key for the account on that device.
 * - sms send (DeviceID, Mobile) and e-mail send (DeviceID, Email): issue a six-digit code for that
 *   address and device, printed on stdout and readable through codeSentTo(address).
 * - reg_or_login (DeviceID, Mobile or Email, Code, optional SessionKey): checks the code against
 *   the address and device (used once); binds the address to the SessionKey's account, else signs
 *   in the address's account or registers one; answers a session key.
 * A wrong code, device or field answers errcode "1".
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInServer {
    private static final class Account {
        boolean hasAddress;
    }

    private static final class Session {
        final Account account;
        final String deviceId;

        Session(Account account, String deviceId) {
            this.account = account;
            this.deviceId = deviceId;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** address -> {code, device} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private SignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port of a base URL such as BuildConfig.LOGIN_API_URL. */
    public static SignInServer start(String baseUrl) throws IOException {
        return new SignInServer(URI.create(baseUrl).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a phone number or e-mail address, or null. */
    public synchronized String codeSentTo(String address) {
        String[] sent = codes.get(address);
        return sent == null ? null : sent[0];
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        Exchanges.send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        String device = form.get("DeviceID");
        if (isEmpty(device)) return error("no device");
        switch (path) {
            case "/api/user/auth_login/default.aspx": {
                String service = form.get("ClientType");
                if (isEmpty(form.get("Code")) || !Arrays.asList("WeChat", "Alipay", "Tiktok").contains(service)) {
                    return error("invalid code");
                }
                Account account = accountFor(service + ":" + form.get("Code"));
                return session(account, device, !account.hasAddress);
            }
            case "/api/sms/send/my/default.aspx":
                return sendCode(form.get("Mobile"), device, "\\+?[0-9]{5,15}");
            case "/api/email/send/default.aspx":
                return sendCode(form.get("Email"), device, "[^@\\s]+@[^@\\s]+");
            case "/api/user/reg_or_login/default.aspx": {
                String address = form.containsKey("Mobile") ? form.get("Mobile") : form.get("Email");
                String[] sent = codes.get(address);
                if (sent == null || !sent[0].equals(form.get("Code")) || !sent[1].equals(device)) {
                    return error("wrong code");
                }
                codes.remove(address);
                Session bound = sessions.get(form.get("SessionKey"));
                Account account;
                boolean isNew = false;
                if (bound != null && bound.deviceId.equals(device)) {
                    account = bound.account;
                    accounts.put("address:" + address, account);
                } else {
                    isNew = !accounts.containsKey("address:" + address);
                    account = accountFor("address:" + address);
                }
                account.hasAddress = true;
                return session(account, device, isNew);
            }
            default:
                return error("unknown call " + path);
        }
    }

    private Account accountFor(String identity) {
        Account account = accounts.get(identity);
        if (account == null) {
            account = new Account();
            accounts.put(identity, account);
        }
        return account;
    }

    private Map<String, Object> session(Account account, String device, boolean isNew) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, new Session(account, device));
        Map<String, Object> data = new HashMap<>();
        data.put("isNew", isNew ? "1" : "0");
        data.put("session_key", key);
        Map<String, Object> answer = error("ok");
        answer.put("errcode", "0");
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> sendCode(String address, String device, String pattern) {
        if (address == null || !address.matches(pattern)) return error("invalid address");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, new String[]{code, device});
        System.out.println("[sign-in server] code " + code + " sent to " + address);
        Map<String, Object> answer = error("ok");
        answer.put("errcode", "0");
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errcode", "1");
        answer.put("errmsg", message);
        return answer;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(Exchanges.readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
