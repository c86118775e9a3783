package software.pritanor.tcp.security;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

/**
 * An access key is the Core id, the encryption key and the validation string, joined and written
 * as URL-safe Base64. The keys are random.
 */
public class DefaultAccessKeyFactory implements AccessKeyFactory {

    private static final String SEPARATOR = ":";
    private static final int RANDOM_BYTES = 32;

    private final SecureRandom random = new SecureRandom();

    @Override
    public AccessKeyHolder create() {
        final String coreId = UUID.randomUUID().toString();
        final String encryptionKey = randomHex();
        final String validationString = randomHex();
        final String accessKey = Base64.getUrlEncoder().withoutPadding().encodeToString(
                String.join(SEPARATOR, coreId, encryptionKey, validationString).getBytes(StandardCharsets.UTF_8));
        return new AccessKeyHolder(accessKey, coreId, encryptionKey, validationString);
    }

    @Override
    public AccessKeyHolder createFrom(final String accessKey) throws AccessKeyException {
        if (accessKey == null) {
            throw new AccessKeyException("No access key");
        }
        final String[] parts;
        try {
            parts = new String(Base64.getUrlDecoder().decode(accessKey.trim()), StandardCharsets.UTF_8).split(SEPARATOR, -1);
        } catch (IllegalArgumentException e) {
            throw new AccessKeyException("Access key is not Base64");
        }
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new AccessKeyException("Access key has not the expected parts");
        }
        return new AccessKeyHolder(accessKey.trim(), parts[0], parts[1], parts[2]);
    }

    private String randomHex() {
        final byte[] bytes = new byte[RANDOM_BYTES];
        random.nextBytes(bytes);
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
