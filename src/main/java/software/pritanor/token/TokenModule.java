package software.pritanor.token;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

/**
 * Generates API tokens and validates a raw token against the secret stored with it. The secret is
 * "salt$hash", both Base64, where hash is SHA-256 over the salt followed by the raw token.
 */
public class TokenModule {

    private static final int TOKEN_BYTES = 32;
    private static final int SALT_BYTES = 16;
    private static final String SEPARATOR = "$";

    private final SecureRandom random = new SecureRandom();
    private final TokenFactory tokenFactory = new TokenFactory();
    private final TokenValidator validator = new TokenValidator();

    public TokenFactory getTokenFactory() {
        return tokenFactory;
    }

    public TokenValidator getValidator() {
        return validator;
    }

    private static byte[] hash(final byte[] salt, final String rawToken) throws GeneralSecurityException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(rawToken.getBytes(StandardCharsets.UTF_8));
    }

    public class TokenFactory {

        public Token generateToken() throws TokenException {
            final byte[] tokenBytes = new byte[TOKEN_BYTES];
            final byte[] salt = new byte[SALT_BYTES];
            random.nextBytes(tokenBytes);
            random.nextBytes(salt);

            final String rawToken = Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes);
            try {
                final Base64.Encoder encoder = Base64.getEncoder();
                return new Token(rawToken, encoder.encodeToString(salt) + SEPARATOR + encoder.encodeToString(hash(salt, rawToken)));
            } catch (GeneralSecurityException e) {
                throw new TokenException("Failed to generate token", e);
            }
        }

        public Token createFrom(final String rawToken, final String secret) {
            return new Token(rawToken, secret);
        }
    }

    public static class TokenValidator {

        /**
         * @return true when the token's secret is the salted hash of its raw token
         */
        public boolean validate(final Token token) {
            if (Objects.isNull(token) || Objects.isNull(token.getRawToken()) || Objects.isNull(token.getSecret())) {
                return false;
            }

            final int separatorIndex = token.getSecret().indexOf(SEPARATOR);
            if (separatorIndex < 0) {
                return false;
            }

            try {
                final Base64.Decoder decoder = Base64.getDecoder();
                final byte[] salt = decoder.decode(token.getSecret().substring(0, separatorIndex));
                final byte[] expected = decoder.decode(token.getSecret().substring(separatorIndex + 1));
                return MessageDigest.isEqual(expected, hash(salt, token.getRawToken()));
            } catch (IllegalArgumentException | GeneralSecurityException e) {
                return false;
            }
        }
    }
}
