package org.netxms.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.netxms.client.constants.DataOrigin;
import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Container;
import org.netxms.client.objects.Node;
import org.netxms.client.objects.Zone;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a client session with
 * the members the importer calls. It talks JSON over HTTP to the NetXMS stand-in
 * (stubs.nms.NmsStandIn) at the given address and port: GET /nxcp/hello on connect, POST
 * /nxcp/login, GET /nxcp/objects for the object tree, GET /nxcp/parameter for an agent
 * parameter of a node, POST /nxcp/logout. The link is plain HTTP, so the encryption flag is not
 * used; the command timeout is the read timeout of each request.
 */
public class NXCSession {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String baseUrl;
    private int connectTimeout;
    private int commandTimeout;
    private boolean connected;
    private String sessionId;
    private final Map<Long, AbstractObject> objects = new HashMap<>();
    private final List<AbstractObject> topLevelObjects = new ArrayList<>();
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

    public NXCSession(String address, int port, boolean useEncryption) {
        this.baseUrl = "http://" + address + ":" + port + "/nxcp/";
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setCommandTimeout(int commandTimeout) {
        this.commandTimeout = commandTimeout;
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Connects; the stand-in serves every component version.
     */
    public void connect(int[] componentVersions) throws IOException, NXCException {
        connect();
    }

    /**
     * Checks that the server still answers; if not, the session is broken and its listeners are
     * told.
     */
    public boolean checkConnection() {
        if (!connected) {
            return false;
        }
        try {
            request("GET", "hello", null);
            return true;
        } catch (IOException | NXCException e) {
            connected = false;
            sessionId = null;
            for (SessionListener listener : listeners) {
                listener.notificationHandler(new SessionNotification(SessionNotification.CONNECTION_BROKEN));
            }
            return false;
        }
    }

    /**
     * The current value of a parameter of a node, as its agent reports it.
     */
    public String queryParameter(long nodeId, DataOrigin origin, String name) throws IOException, NXCException {
        return request("GET", "parameter?node=" + nodeId + "&origin=" + origin
                + "&name=" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8), null).path("value").asText(null);
    }

    public void connect() throws IOException, NXCException {
        request("GET", "hello", null);
        connected = true;
    }

    public void login(String login, String password) throws IOException, NXCException {
        if (!connected) {
            throw new NXCException("Not connected");
        }
        ObjectNode body = MAPPER.createObjectNode().put("login", login).put("password", password);
        sessionId = request("POST", "login", body).path("session").asText(null);
    }

    /**
     * Loads the whole object tree; objects that no other object lists as a child are the top
     * level.
     */
    public void syncObjects() throws IOException, NXCException {
        if (sessionId == null) {
            throw new NXCException("Not logged in");
        }
        JsonNode list = request("GET", "objects", null);
        objects.clear();
        topLevelObjects.clear();
        for (JsonNode o : list) {
            long id = o.path("id").asLong();
            String name = o.path("name").asText();
            String objectClass = o.path("class").asText();
            AbstractObject object;
            if ("node".equals(objectClass)) {
                object = new Node(id, name, o.path("primaryName").asText(),
                        o.path("agent").asBoolean(), o.path("agentReachable").asBoolean());
            } else if ("zone".equals(objectClass)) {
                object = new Zone(id, name);
            } else if ("container".equals(objectClass)) {
                object = new Container(id, name);
            } else {
                object = new GenericObject(id, name);
            }
            objects.put(id, object);
        }
        Set<Long> childIds = new HashSet<>();
        for (JsonNode o : list) {
            for (JsonNode childId : o.path("children")) {
                AbstractObject child = objects.get(childId.asLong());
                if (child != null) {
                    objects.get(o.path("id").asLong()).addChild(child);
                    childIds.add(childId.asLong());
                }
            }
        }
        for (JsonNode o : list) {
            AbstractObject object = objects.get(o.path("id").asLong());
            for (JsonNode proxyId : o.path("proxyNodes")) {
                if (object instanceof Zone && objects.containsKey(proxyId.asLong())) {
                    ((Zone) object).getProxyNodes().add(objects.get(proxyId.asLong()));
                }
            }
        }
        for (AbstractObject object : objects.values()) {
            if (!childIds.contains(object.getObjectId())) {
                topLevelObjects.add(object);
            }
        }
    }

    public AbstractObject findObjectById(long id) {
        return objects.get(id);
    }

    public AbstractObject[] getTopLevelObjects() {
        return topLevelObjects.toArray(new AbstractObject[0]);
    }

    public AbstractObject findObject(ObjectFilter filter) {
        for (AbstractObject object : objects.values()) {
            if (filter.filter(object)) {
                return object;
            }
        }
        return null;
    }

    public void disconnect() {
        if (sessionId != null) {
            try {
                request("POST", "logout", MAPPER.createObjectNode());
            } catch (IOException | NXCException e) {
                // the session ends on this side either way
            }
        }
        sessionId = null;
        connected = false;
    }

    private JsonNode request(String method, String path, JsonNode body) throws IOException, NXCException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(commandTimeout > 0 ? commandTimeout : connectTimeout);
        connection.setRequestMethod(method);
        if (sessionId != null) {
            connection.setRequestProperty("X-Session", sessionId);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MAPPER.writeValueAsBytes(body));
            }
        }
        int status = connection.getResponseCode();
        if (status != 200) {
            InputStream error = connection.getErrorStream();
            String message = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
            throw new NXCException("Request '" + path + "' refused (" + status + ") " + message);
        }
        try (InputStream in = connection.getInputStream()) {
            return MAPPER.readTree(in);
        }
    }

    /**
     * Any object that is neither node nor container, such as the service root.
     */
    private static final class GenericObject extends AbstractObject {

        GenericObject(long objectId, String objectName) {
            super(objectId, OBJECT_GENERIC, objectName);
        }
    }
}
