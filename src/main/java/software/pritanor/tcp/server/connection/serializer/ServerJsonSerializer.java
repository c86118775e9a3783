package software.pritanor.tcp.server.connection.serializer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.springframework.core.serializer.Deserializer;
import org.springframework.core.serializer.Serializer;
import org.springframework.integration.ip.tcp.serializer.SoftEndOfStreamException;

import software.pritanor.crypto.StringCryptor;

/**
 * Writes and reads the objects of a connection as JSON, one object a line, with the name of its
 * class; like Java serialization, it takes the fields of an object, not its accessors. Once a cryptor is set, each line is encrypted with it. A connection has its own instance
 * for each direction. Only classes of the maker's packages are read.
 */
public class ServerJsonSerializer implements Serializer<Object>, Deserializer<Object> {

    /**
     * The line (and object) that is a heartbeat; it is never encrypted.
     */
    public static final String HEARTBEAT = "HEARTBEAT";

    private static final String TYPE = "type";
    private static final String DATA = "data";
    private static final String ALLOWED_PACKAGE = "software.pritanor.";

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private volatile StringCryptor stringCryptor;

    public void setStringCryptor(final StringCryptor stringCryptor) {
        this.stringCryptor = stringCryptor;
    }

    @Override
    public void serialize(final Object object, final OutputStream outputStream) throws IOException {
        String line;
        if (HEARTBEAT.equals(object)) {
            line = HEARTBEAT;
        } else {
            final ObjectNode node = mapper.createObjectNode();
            node.put(TYPE, object.getClass().getName());
            node.set(DATA, mapper.valueToTree(object));
            line = mapper.writeValueAsString(node);
            final StringCryptor cryptor = stringCryptor;
            if (cryptor != null) {
                line = cryptor.encrypt(line);
            }
        }
        outputStream.write((line + '\n').getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    @Override
    public Object deserialize(final InputStream inputStream) throws IOException {
        String line = readLine(inputStream);
        if (HEARTBEAT.equals(line)) {
            return HEARTBEAT;
        }
        final StringCryptor cryptor = stringCryptor;
        if (cryptor != null) {
            try {
                line = cryptor.decrypt(line);
            } catch (RuntimeException e) {
                throw new IOException("Unable to decrypt received data", e);
            }
        }
        final JsonNode node = mapper.readTree(line);
        final String type = node.path(TYPE).asText();
        if (!type.startsWith(ALLOWED_PACKAGE)) {
            throw new IOException("Received data of a type that is not allowed: '" + type + "'");
        }
        final Class<?> clazz;
        try {
            clazz = Class.forName(type, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException("Received data of an unknown type: '" + type + "'", e);
        }
        if (!Serializable.class.isAssignableFrom(clazz)) {
            throw new IOException("Received data of a type that is not allowed: '" + type + "'");
        }
        return mapper.treeToValue(node.get(DATA), clazz);
    }

    private static String readLine(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != '\n') {
            if (b < 0) {
                if (line.size() == 0) {
                    throw new SoftEndOfStreamException("Stream closed between lines");
                }
                throw new IOException("Stream closed inside a line");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
