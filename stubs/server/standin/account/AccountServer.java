package standin.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account server of the account SDK (a sign-in service that can't be had here):
 * a plain HTTP server on 127.0.0.1:18601 answering each request of the SDK's tasks
 * (com.ixvirex.sdk.account.task, form POSTs to one path per task) from its input and from the
 * accounts it keeps in memory (AccountBook). SMS and captcha codes go to this console, where a
 * phone would get them; tests read them back through {@link #smsCode} and {@link #captchaCode}.
 *
 * An endpoint is one line in {@link #AccountServer()}: a path and a function from the form to a
 * JSON reply (or bytes, for images).
 */
public class AccountServer {
    public static final int PORT = 18601;
    /** The server's clock (Beijing time), which the online-time check goes by; tests may set it. */
    public static Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));

    private static final String STARTED_PROPERTY = "standin.account.started";

    /** An answer to one request: a JSONObject, or byte[] sent as image/png. */
    interface Endpoint {
        Object answer(Map<String, String> form) throws Exception;
    }

    private static AccountServer sStarted;
    private static boolean sWaited;

    final AccountBook book = new AccountBook();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final HttpServer server;

    private AccountServer() throws IOException {
        route("account/uuid", book::uuid);
        route("account/statistics", book::statistics);
        route("account/login", book::login);
        route("account/authlogin", book::authLogin);
        route("account/anonym", book::anonym);
        route("account/randcode", book::randCode);
        route("account/register", book::register);
        route("account/resetpasswd", book::resetPassword);
        route("account/bindphone", book::bindPhone);
        route("account/captcha", book::captcha);
        route("account/cert", book::cert);
        route("account/writeoff", book::writeOff);
        route("account/refreshlogin", book::refreshLogin);
        // "the phone": codes sent to a phone, or shown in a captcha, by GET ?phone= / ?token=
        route("phone/sms", form -> new JSONObject().put("code", book.lastSms(form.get("phone"))));
        route("phone/captcha", form -> new JSONObject().put("code", book.lastCaptcha(form.get("token"))));
        // the stand-in's log of statistics events, by GET ?uuid=
        route("standin/events", book::reportedEvents);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    private void route(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    /**
     * Starts the server once per JVM. While another process serves the port (another test run or
     * the start command), the first call waits up to three minutes for the port to come free, so
     * that a run keeps its own accounts; after that the other server is used, and each later call
     * tries once more to take the port.
     */
    public static synchronized void start() {
        // a copy of this class in another class loader of this JVM (a test sandbox) may serve it
        boolean servedHere = System.getProperty(STARTED_PROPERTY) != null;
        long end = System.currentTimeMillis() + (sWaited || servedHere ? 0 : 180000);
        while (sStarted == null) {
            try {
                AccountServer s = new AccountServer();
                s.server.start();
                sStarted = s;
                System.setProperty(STARTED_PROPERTY, "true");
                System.out.println("[account stand-in] listening on http://127.0.0.1:" + PORT + "/");
            } catch (BindException e) {
                if (System.currentTimeMillis() >= end) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    break;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        sWaited = true;
    }

    public static void main(String[] args) {
        sWaited = true;
        start();
        if (sStarted == null) {
            System.out.println("[account stand-in] port " + PORT + " is in use");
            System.exit(1);
        }
    }

    /** The last SMS code sent to a phone (what the phone shows), or "" when none. */
    public static String smsCode(String phone) {
        return ask("phone/sms?phone=" + encode(phone));
    }

    /** The code shown in the last captcha image made for an account token, or "" when none. */
    public static String captchaCode(String token) {
        return ask("phone/captcha?token=" + encode(token));
    }

    /** The statistics events reported under a uuid so far, each "page: event". */
    public static List<String> events(String uuid) throws Exception {
        JSONArray list = new JSONObject(get("standin/events?uuid=" + encode(uuid))).getJSONArray("events");
        List<String> events = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            events.add(list.getString(i));
        }
        return events;
    }

    private static String get(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ask(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).optString("code");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Object answer;
            synchronized (book) {
                answer = endpoint.answer(form);
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
