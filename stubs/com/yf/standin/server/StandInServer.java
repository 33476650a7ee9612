package com.yf.standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that does the work from what it is sent. Calls take form parameters
 * (or, with a body upload, URL parameters) and answer JSON with "result" 0 or an error code and
 * "msg". Shared here: the accounts (password hashes, profiles), access tokens, SMS codes (printed
 * to the log in place of an SMS), uploads. Each area adds its calls in its own Area file, listed
 * in AREAS.
 */
public class StandInServer {
    /** Answer to a call whose access token the server doesn't know. */
    public static final int INVALID_TOKEN = 1019;
    private static final Area[] AREAS = {
            new AccountArea(),
            new DeviceArea(),
            new WeatherArea(),
            new FirmwareArea(),
            new PersonalArea(),
            new SportArea(),
            new HarassArea(),
            new EpoArea(),
    };
    private static final Gson GSON = new Gson();

    /** Accounts by phone number. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Logged-in accounts by access token. */
    public final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** The SMS codes sent, by "phone/type" (an SMS inbox). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Uploaded files by name. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** While set, the server is being serviced: a log-in answers 2020 with the session and this message. */
    public volatile String maintenance;
    /** Calls received so far. */
    public final AtomicInteger calls = new AtomicInteger();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, FileHandler> files = new HashMap<>();
    private HttpServer http;

    /** A call's work: returns the answer's fields (result 0 is added) or throws Failure. */
    public interface Handler {
        Map<String, Object> handle(Call call) throws Failure;
    }

    /** A call answered with a file: its bytes, or Failure (then sent with HTTP status 404). */
    public interface FileHandler {
        byte[] handle(Call call) throws Failure;
    }

    /** One area's calls. */
    public interface Area {
        void install(StandInServer server);
    }

    /** A user's account; profile holds the fields the app shows and edits. */
    public static class Account {
        public String userId;
        public String mobile;
        public String salt;
        public String passwordHash;
        public String registerDate;
        public final Map<String, Object> profile = new ConcurrentHashMap<>();
    }

    /** An error answer: code and message. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A received call: its parameters, body, and the account of its access token. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public byte[] body;

        /** The parameter, or Failure 1005 when it is missing or empty. */
        public String param(String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(1005, "Missing parameter: " + name);
            }
            return value;
        }

        /** The account logged in with the call's access token, or Failure INVALID_TOKEN. */
        public Account user() throws Failure {
            Account account = tokens.get(String.valueOf(params.get("accessToken")));
            if (account == null) {
                throw new Failure(INVALID_TOKEN, "Your login is no longer valid. Please log in again.");
            }
            return account;
        }
    }

    /** Starts a server on a free port of this machine with every area's calls. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        for (Area area : AREAS) {
            area.install(server);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        log("listening on " + server.url());
        return server;
    }

    /** The base URL for the app (ApiUrls.setBaseUrl). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers the handler of a path, e.g. "/account/login". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Registers the handler of a path answered with a file, e.g. "/sport/detail". */
    public void onFile(String path, FileHandler handler) {
        files.put(path, handler);
    }

    public static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        calls.incrementAndGet();
        try {
            Call call = new Call();
            call.body = IOUtils.toByteArray(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(call.body, StandardCharsets.UTF_8), call.params);
            }
            FileHandler file = files.get(exchange.getRequestURI().getPath());
            if (file != null) {
                byte[] body = file.handle(call);
                String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
                exchange.getResponseHeaders().set("Content-Type", guessed == null ? "application/octet-stream" : guessed);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                throw new Failure(404, "No such call: " + exchange.getRequestURI().getPath());
            }
            answer.put("result", 0);
            answer.putAll(handler.handle(call));
        } catch (Failure failure) {
            answer.clear();
            answer.put("result", failure.code);
            answer.put("msg", failure.getMessage());
        } catch (RuntimeException e) {
            answer.clear();
            answer.put("result", 500);
            answer.put("msg", String.valueOf(e));
        }
        byte[] json = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(files.containsKey(exchange.getRequestURI().getPath()) ? 404 : 200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
