/*
 * Body parameters override query parameters of the same name. Errors are collected rather than
 * stopping at the first, so one 400 reply lists them all.
 */
package stubs.notify;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Pushover message API, which cannot be had here. It serves POST
 * /1/messages.json on 127.0.0.1 for one application token and the user keys it is given, taking
 * the parameters from the query or a URL-encoded body. A call with another token, an unknown user
 * key, no message or a priority outside -2..2 is refused with status 0 and its errors, as HTTP
 * 400; accepted messages are kept in the order they came and can be read back with
 * {@link #getMessages()}.
 * <p>
 * Run: {@code java stubs.notify.PushoverStandIn PORT APP_TOKEN USER_KEY...} and set
 * {@code dravevan.server.notifications.pushover.rest-url=http://127.0.0.1:PORT/1/messages.json}.
 */
public final class PushoverStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public record Message(String user, int priority, String title, String message) {
    }

    private final HttpServer server;
    private final String appToken;
    private final Set<String> userKeys;
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    private PushoverStandIn(HttpServer server, String appToken, Set<String> userKeys) {
        this.server = server;
        this.appToken = appToken;
        this.userKeys = userKeys;
        server.createContext("/1/messages.json", this::handle);
        server.start();
    }

    public static PushoverStandIn start(int port, String appToken, Set<String> userKeys) throws IOException {
        return new PushoverStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), appToken, userKeys);
    }

    /**
     * @return the message endpoint the Pushover client is pointed at
     */
    public String getMessagesUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1/messages.json";
    }

    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        final ObjectNode answer = MAPPER.createObjectNode();
        final List<String> errors = new ArrayList<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            errors.add("method must be POST");
        }
        if (!appToken.equals(params.get("token"))) {
            answer.put("token", "invalid");
            errors.add("application token is invalid");
        } else if (!userKeys.contains(params.get("user"))) {
            answer.put("user", "invalid");
            errors.add("user identifier is not a valid user, group, or subscribed user key");
        }
        if (params.get("message") == null || params.get("message").isBlank()) {
            answer.put("message", "cannot be blank");
            errors.add("message cannot be blank");
        }
        int priority = 0;
        try {
            priority = params.get("priority") == null ? 0 : Integer.parseInt(params.get("priority"));
        } catch (NumberFormatException e) {
            priority = Integer.MIN_VALUE;
        }
        // Priority 2 is accepted without retry and expire, and message and title lengths are not
        // checked, unlike Pushover, which refuses both.
        if (priority < -2 || priority > 2) {
            answer.put("priority", "invalid");
            errors.add("priority is invalid");
        }

        if (errors.isEmpty()) {
            messages.add(new Message(params.get("user"), priority, params.get("title"), params.get("message")));
            answer.put("status", 1);
        } else {
            errors.forEach(answer.putArray("errors")::add);
            answer.put("status", 0);
        }
        answer.put("request", UUID.randomUUID().toString());

        final byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(errors.isEmpty() ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        final Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                final int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final PushoverStandIn standIn = start(Integer.parseInt(args[0]), args[1], Set.of(Arrays.copyOfRange(args, 2, args.length)));
        System.out.println("Pushover API stand-in on " + standIn.getMessagesUrl());
    }
}
