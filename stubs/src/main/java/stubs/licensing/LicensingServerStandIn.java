package stubs.licensing;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's licensing server, which cannot be had here. It holds no licence, so it
 * refuses every licensing call the client makes (key refresh and sync, device and zone addition,
 * update and removal) as "licence not found"; it never approves a key, a device or a zone. It
 * answers the health probe, so the client sees it online, and the latest-version query from a
 * JSON file it is given ({@code {"version":…,"url":…,"description":…}}), else "not found".
 * <p>
 * Run: {@code java stubs.licensing.LicensingServerStandIn PORT [LATEST_VERSION_FILE]} and set
 * {@code dravevan.server.licensing.address=http://127.0.0.1:PORT}.
 */
public final class LicensingServerStandIn implements Closeable {

    /**
     * The calls of the licensing client, under the API version each one is sent to.
     */
    private static final Set<String> REFUSED_CALLS = Set.of(
            "/api/v3/key_refresh", "/api/v3/key_sync",
            "/api/v3/device/addition", "/api/v3/device/removal", "/api/v3/device/update", "/api/v3/devices/update",
            "/api/v4/zone/addition", "/api/v3/zone/removal", "/api/v4/zone/update");

    private static final String REFUSAL = "{\"denialReason\":\"LICENSE_NOT_FOUND\"}";

    private final HttpServer server;
    private final Path latestVersionFile;

    private LicensingServerStandIn(HttpServer server, Path latestVersionFile) {
        this.server = server;
        this.latestVersionFile = latestVersionFile;
        server.createContext("/", this::handle);
        server.start();
    }

    public static LicensingServerStandIn start(int port, Path latestVersionFile) throws IOException {
        return new LicensingServerStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), latestVersionFile);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final boolean post = "POST".equals(exchange.getRequestMethod());
        exchange.getRequestBody().readAllBytes();

        if (!post && "/status".equals(path)) {
            reply(exchange, 200, "");
        } else if (post && REFUSED_CALLS.contains(path)) {
            reply(exchange, 200, REFUSAL);
        } else if (!post && "/api/v3/version/latest".equals(path) && latestVersionFile != null) {
            reply(exchange, 200, Files.readString(latestVersionFile));
        } else {
            reply(exchange, 404, "");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final LicensingServerStandIn standIn = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Licensing server stand-in (refuses every licence) on " + standIn.getAddress());
    }
}
