/*
 * Each request goes through the synchronized handle method. It reloads the data file, parses the
 * JSON body and the query, and hands them to the method for the configured system, then writes the
 * returned Reply as JSON. Login tokens are kept in a set that lasts as long as the server, so a
 * token still works after the data file is edited.
 */
package stubs.nms;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the network-monitoring servers the device importers read from (Zabbix, LibreNMS,
 * PRTG, Observium, Powercode, Panopta, NetXMS), which cannot be had here. One instance plays one
 * system on 127.0.0.1 and answers the endpoints that system's importer calls from a JSON data
 * file it is given (examples in src/test/resources/nms/), read anew for every request: it checks
 * the credentials of the data file and selects devices by the groups, ids and filters asked for. NetXMS is spoken in the
 * JSON form of the org.netxms.client stand-in.
 * <p>
 * Run: {@code java stubs.nms.NmsStandIn SYSTEM DATA_FILE PORT [KEY_STORE PASSWORD]}; with a
 * PKCS12 key store it serves HTTPS (the Powercode importer always calls https on port 444).
 */
public final class NmsStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String system;
    private final Path dataFile;
    private final HttpServer server;
    private JsonNode data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private NmsStandIn(String system, Path dataFile, HttpServer server) {
        this.system = system;
        this.dataFile = dataFile;
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public static NmsStandIn start(String system, Path dataFile, int port) throws IOException {
        return new NmsStandIn(system, dataFile, HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public static NmsStandIn startHttps(String system, Path dataFile, int port, Path keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new NmsStandIn(system, dataFile, server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = Paths.get(args[1]);
        int port = Integer.parseInt(args[2]);
        NmsStandIn standIn = args.length > 4
                ? startHttps(args[0], dataFile, port, Paths.get(args[3]), args[4].toCharArray())
                : start(args[0], dataFile, port);
        System.out.println(args[0] + " stand-in listening on 127.0.0.1:" + standIn.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        data = MAPPER.readTree(dataFile.toFile());
        JsonNode body;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            body = bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
        }
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String path = URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8);
        Reply reply;
        switch (system) {
            case "zabbix":
                reply = zabbix(exchange, body);
                break;
            case "librenms":
                reply = libreNms(exchange, path);
                break;
            case "observium":
                reply = observium(exchange, path, query);
                break;
            case "prtg":
                reply = prtg(path, query);
                break;
            case "powercode":
                reply = powercode(path, body);
                break;
            case "panopta":
                reply = panopta(exchange, path);
                break;
            case "netxms":
                reply = netxms(exchange, path, query, body);
                break;
            default:
                reply = new Reply(404, error("Unknown system " + system));
        }
        byte[] bytes = MAPPER.writeValueAsBytes(reply.body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * JSON-RPC on /api_jsonrpc.php. From version 6.4 on, login takes "username" and the token
     * comes as a Bearer header; before it, login takes "user" and the token comes in "auth".
     */
    private Reply zabbix(HttpExchange exchange, JsonNode request) {
        boolean from64 = compareVersions(data.path("version").asText(), "6.4") >= 0;
        JsonNode params = request.path("params");
        String method = request.path("method").asText();
        ObjectNode response = MAPPER.createObjectNode().put("jsonrpc", "2.0").set("id", request.path("id"));
        if ("apiinfo.version".equals(method)) {
            return new Reply(200, response.put("result", data.path("version").asText()));
        }
        if ("user.login".equals(method)) {
            String user = params.path(from64 ? "username" : "user").asText(null);
            if (data.path("username").asText().equals(user) && data.path("password").asText().equals(params.path("password").asText(null))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.add(token);
                return new Reply(200, response.put("result", token));
            }
            return new Reply(200, zabbixError(response, -32602, "Invalid params.", "Incorrect user name or password or account is temporarily blocked."));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // From 6.4 on, only the Bearer header is read here, so a token sent in auth is refused.
        // Zabbix 6.4 itself still accepts auth alongside the header.
        String token = from64
                ? (authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null)
                : request.path("auth").asText(null);
        if (token == null || !sessions.contains(token)) {
            return new Reply(200, zabbixError(response, -32602, "Invalid params.", "Not authorized."));
        }
        ArrayNode result = MAPPER.createArrayNode();
        switch (method) {
            case "user.logout":
                sessions.remove(token);
                return new Reply(200, response.put("result", true));
            case "hostgroup.get":
                // Without filter.name this returns no groups, whereas Zabbix then returns every
                // group. Other params such as output are ignored.
                for (JsonNode group : data.path("groups")) {
                    if (contains(params.path("filter").path("name"), group.path("name").asText())) {
                        result.add(group);
                    }
                }
                break;
            case "host.get":
                // Without groupids no host is returned, whereas Zabbix then returns all hosts.
                // Output and select options are ignored, and each matching host is returned whole
                // except for its groupids.
                for (JsonNode host : data.path("hosts")) {
                    for (JsonNode groupId : host.path("groupids")) {
                        if (contains(params.path("groupids"), groupId.asText())) {
                            result.add(((ObjectNode) host.deepCopy()).without("groupids"));
                            break;
                        }
                    }
                }
                break;
            case "hostinterface.get":
                // Without hostids no interface is returned, whereas Zabbix then returns all
                // interfaces.
                for (JsonNode hostInterface : data.path("interfaces")) {
                    if (contains(params.path("hostids"), hostInterface.path("hostid").asText())) {
                        result.add(hostInterface);
                    }
                }
                break;
            default:
                return new Reply(200, zabbixError(response, -32601, "Method not found.", "Incorrect method \"" + method + "\"."));
        }
        return new Reply(200, response.set("result", result));
    }

    /**
     * /api/v0/devicegroups/{name} lists the member ids of a group, /api/v0/devices/{id} one
     * device; both need the X-Auth-Token of the data file.
     */
    private Reply libreNms(HttpExchange exchange, String path) {
        if (!data.path("token").asText().equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
            return new Reply(401, error("Unauthenticated."));
        }
        ArrayNode devices = MAPPER.createArrayNode();
        if (path.startsWith("/api/v0/devicegroups/")) {
            JsonNode members = data.path("groups").get(path.substring("/api/v0/devicegroups/".length()));
            if (members == null) {
                return new Reply(404, error("Device group not found"));
            }
            members.forEach(id -> devices.add(MAPPER.createObjectNode().put("device_id", id.asLong())));
        } else if (path.startsWith("/api/v0/devices/")) {
            // Only device_id is matched here, unlike LibreNMS, which also accepts a hostname in
            // this place.
            String id = path.substring("/api/v0/devices/".length());
            for (JsonNode device : data.path("devices")) {
                if (device.path("device_id").asText().equals(id)) {
                    devices.add(device);
                }
            }
            if (devices.isEmpty()) {
                return new Reply(404, error("Device " + id + " does not exist"));
            }
        } else {
            return new Reply(404, error("Not found"));
        }
        return new Reply(200, ok(devices.size()).set("devices", devices));
    }

    /**
     * /api/v0/devices/ with basic authentication; ?group=N keeps the devices of group N.
     */
    private Reply observium(HttpExchange exchange, String path, Map<String, String> query) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (data.path("username").asText() + ":" + data.path("password").asText()).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return new Reply(401, error("Unauthorized"));
        }
        if (!path.equals("/api/v0/devices/")) {
            return new Reply(404, error("Not found"));
        }
        JsonNode members = null;
        if (query.containsKey("group")) {
            members = data.path("groups").get(query.get("group"));
            if (members == null) {
                return new Reply(404, error("Group not found"));
            }
        }
        ObjectNode devices = MAPPER.createObjectNode();
        for (JsonNode device : data.path("devices")) {
            if (members == null || contains(members, device.path("device_id").asText())) {
                devices.set(device.path("device_id").asText(), device);
            }
        }
        return new Reply(200, ok(devices.size()).set("devices", devices));
    }

    /**
     * /api/table.json with username and passhash in the query; &id=N keeps the devices whose
     * parentid is N.
     */
    private Reply prtg(String path, Map<String, String> query) {
        // Only passhash is accepted, unlike PRTG, which also lets a username and password
        // authenticate.
        if (!data.path("username").asText().equals(query.get("username"))
                || !data.path("passhash").asText().equals(query.get("passhash"))) {
            return new Reply(401, error("Unauthorized"));
        }
        if (!path.equals("/api/table.json") || !"devices".equals(query.get("content"))) {
            return new Reply(404, error("Not found"));
        }
        String id = query.get("id");
        if (id != null && !contains(data.path("groups"), id)) {
            return new Reply(404, error("Object " + id + " not found"));
        }
        ArrayNode devices = MAPPER.createArrayNode();
        for (JsonNode device : data.path("devices")) {
            if (id == null || device.path("parentid").asText().equals(id)) {
                devices.add(device);
            }
        }
        ObjectNode table = MAPPER.createObjectNode().put("prtg-version", "stand-in").put("treesize", devices.size());
        return new Reply(200, table.set("devices", devices));
    }

    /**
     * POST /api/dravevan/index.php with {"apiKey": ...}.
     */
    private Reply powercode(String path, JsonNode body) {
        if (!path.equals("/api/dravevan/index.php")) {
            return new Reply(404, error("Not found"));
        }
        if (!data.path("apiKey").asText().equals(body.path("apiKey").asText(null))) {
            return new Reply(401, error("Invalid API key"));
        }
        ObjectNode reply = MAPPER.createObjectNode().put("statusCode", 0).put("message", "");
        return new Reply(200, reply.set("equipment", data.path("equipment")));
    }

    /**
     * The device inventory, for the token of the data file sent as the Authorization header.
     */
    private Reply panopta(HttpExchange exchange, String path) {
        if (!path.endsWith("/ncm_device_inventory")) {
            return new Reply(404, error("Not found"));
        }
        if (!data.path("token").asText().equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return new Reply(401, error("Unauthorized"));
        }
        ObjectNode reply = MAPPER.createObjectNode().put("result", "success");
        return new Reply(200, reply.set("devices", data.path("devices")));
    }

    /**
     * /nxcp/hello, /nxcp/login, /nxcp/objects (the object tree of the data file),
     * /nxcp/parameter (?node=ID&name=NAME: the value a node's "parameters" in the data file give
     * that name, null where none) and /nxcp/logout.
     */
    private Reply netxms(HttpExchange exchange, String path, Map<String, String> query, JsonNode body) {
        switch (path) {
            case "/nxcp/hello":
                return new Reply(200, MAPPER.createObjectNode().put("server", "NetXMS stand-in"));
            case "/nxcp/login":
                if (data.path("login").asText().equals(body.path("login").asText(null))
                        && data.path("password").asText().equals(body.path("password").asText(null))) {
                    String session = UUID.randomUUID().toString();
                    sessions.add(session);
                    return new Reply(200, MAPPER.createObjectNode().put("session", session));
                }
                return new Reply(401, error("Access denied"));
            case "/nxcp/objects":
                if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")))) {
                    return new Reply(401, error("Not logged in"));
                }
                return new Reply(200, data.path("objects"));
            case "/nxcp/parameter":
                if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")))) {
                    return new Reply(401, error("Not logged in"));
                }
                for (JsonNode object : data.path("objects")) {
                    if (object.path("id").asText().equals(query.get("node"))) {
                        return new Reply(200, MAPPER.createObjectNode()
                                .put("value", object.path("parameters").path(query.get("name")).asText(null)));
                    }
                }
                return new Reply(404, error("No object " + query.get("node")));
            case "/nxcp/logout":
                sessions.remove(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")));
                return new Reply(200, MAPPER.createObjectNode());
            default:
                return new Reply(404, error("Not found"));
        }
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode element : array) {
            if (element.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int compareVersions(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static ObjectNode zabbixError(ObjectNode response, int code, String message, String detail) {
        ObjectNode error = MAPPER.createObjectNode().put("code", code).put("message", message).put("data", detail);
        return response.set("error", error);
    }

    private static ObjectNode ok(int count) {
        return MAPPER.createObjectNode().put("status", "ok").put("count", count);
    }

    private static ObjectNode error(String message) {
        return MAPPER.createObjectNode().put("status", "error").put("message", message);
    }

    private static final class Reply {

        private final int status;
        private final JsonNode body;

        private Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }
}
