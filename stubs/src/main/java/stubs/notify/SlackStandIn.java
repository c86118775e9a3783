/*
 * Parameters come from the query and then from the body, which is parsed by its Content-Type. The
 * token is checked before the method, so a bad token to any path gives invalid_auth, and every
 * answer, error or not, goes out as HTTP 200.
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
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Slack Web API, which cannot be had here. It plays one workspace on 127.0.0.1,
 * given its bot token and channel ids, and answers the two methods the Slack notification sender
 * calls: chat.postMessage (JSON body, bearer token) and files.upload (URL-encoded or multipart
 * form, token as parameter). A call with another token is refused as "invalid_auth" and one to a
 * channel the workspace lacks as "channel_not_found"; accepted messages and files are kept in the
 * order they came and can be read back with {@link #getPosts()}.
 * <p>
 * Run: {@code java stubs.notify.SlackStandIn PORT TOKEN CHANNEL...} and set
 * {@code dravevan.server.notifications.slack-api-base-path=http://127.0.0.1:PORT/api}.
 */
public final class SlackStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A message or file the workspace accepted; text is the message text or the file's initial
     * comment, content the file's text.
     */
    public record Post(String channel, String text, String fileName, String title, String content) {
    }

    private final HttpServer server;
    private final String token;
    private final Set<String> channels;
    private final List<Post> posts = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong();

    private SlackStandIn(HttpServer server, String token, Set<String> channels) {
        this.server = server;
        this.token = token;
        this.channels = channels;
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static SlackStandIn start(int port, String token, Set<String> channels) throws IOException {
        return new SlackStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), token, channels);
    }

    /**
     * @return the API base path the Slack client is pointed at
     */
    public String getApiBasePath() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public List<Post> getPosts() {
        return new ArrayList<>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestURI().getPath().substring("/api/".length());
        final String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        final byte[] body = exchange.getRequestBody().readAllBytes();

        final Map<String, String> params = new HashMap<>(parseForm(exchange.getRequestURI().getRawQuery()));
        if (contentType.startsWith("application/json")) {
            MAPPER.readTree(body).fields().forEachRemaining(e -> params.put(e.getKey(), e.getValue().asText()));
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (contentType.startsWith("multipart/form-data")) {
            params.putAll(parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())));
        }
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        final String callToken = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()) : params.get("token");

        final ObjectNode answer;
        // A call with no token at all is also answered invalid_auth here, where Slack answers
        // not_authed.
        if (!token.equals(callToken)) {
            answer = error("invalid_auth");
        } else if ("chat.postMessage".equals(method)) {
            answer = postMessage(params);
        } else if ("files.upload".equals(method)) {
            answer = uploadFile(params);
        } else {
            answer = error("unknown_method");
        }
        reply(exchange, answer);
    }

    private ObjectNode postMessage(Map<String, String> params) {
        final String channel = params.get("channel");
        if (!channels.contains(channel)) {
            return error("channel_not_found");
        }
        // A message without text is refused here even when it carries blocks or attachments, which
        // Slack accepts.
        if (params.get("text") == null || params.get("text").isEmpty()) {
            return error("no_text");
        }
        posts.add(new Post(channel, params.get("text"), null, null, null));

        final String ts = nextTs();
        final ObjectNode answer = MAPPER.createObjectNode().put("ok", true).put("channel", channel).put("ts", ts);
        answer.putObject("message").put("type", "message").put("text", params.get("text")).put("ts", ts);
        return answer;
    }

    private ObjectNode uploadFile(Map<String, String> params) {
        // With no channels parameter this list holds the string "null", so the upload is refused
        // as channel_not_found. In Slack, channels is optional and the file is then uploaded
        // without being shared.
        final List<String> fileChannels = Arrays.asList(String.valueOf(params.get("channels")).split(","));
        if (!channels.containsAll(fileChannels)) {
            return error("channel_not_found");
        }
        final String content = params.containsKey("file") ? params.get("file") : params.get("content");
        if (content == null) {
            return error("no_file_data");
        }
        final String fileName = params.get("filename");
        fileChannels.forEach(channel -> posts.add(new Post(channel, params.get("initial_comment"), fileName, params.get("title"), content)));

        final long now = System.currentTimeMillis() / 1000;
        final String id = "F" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
        final String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "binary";
        final ObjectNode answer = MAPPER.createObjectNode().put("ok", true);
        final ObjectNode file = answer.putObject("file")
                .put("id", id).put("created", now).put("timestamp", now)
                .put("name", fileName).put("title", params.getOrDefault("title", fileName))
                .put("mimetype", "application/octet-stream").put("filetype", extension).put("pretty_type", extension)
                .put("user", "U0STANDIN").put("editable", false).put("size", content.getBytes(StandardCharsets.UTF_8).length)
                .put("mode", "hosted").put("is_external", false).put("is_public", true).put("public_url_shared", false)
                .put("display_as_bot", false).put("username", "")
                .put("url_private", getApiBasePath() + "/files/" + id).put("permalink", getApiBasePath() + "/files/" + id);
        fileChannels.forEach(file.putArray("channels")::add);
        file.putArray("groups");
        file.putArray("ims");
        return answer;
    }

    private String nextTs() {
        return System.currentTimeMillis() / 1000 + "." + String.format("%06d", sequence.incrementAndGet());
    }

    private static ObjectNode error(String error) {
        return MAPPER.createObjectNode().put("ok", false).put("error", error);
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

    /**
     * Reads each part's name from its Content-Disposition header and its content up to the line
     * break before the next boundary.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        final Map<String, String> params = new HashMap<>();
        final String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            final int headerEnd = part.indexOf("\r\n\r\n");
            final int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            final String name = part.substring(nameStart + "name=\"".length(), part.indexOf('"', nameStart + "name=\"".length()));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, JsonNode answer) throws IOException {
        final byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final SlackStandIn standIn = start(Integer.parseInt(args[0]), args[1], Set.of(Arrays.copyOfRange(args, 2, args.length)));
        System.out.println("Slack Web API stand-in on " + standIn.getApiBasePath());
    }
}
