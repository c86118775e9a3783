package software.pritanor.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.NonNull;

import org.springframework.security.crypto.encrypt.BytesEncryptor;
import org.springframework.security.crypto.encrypt.Encryptors;

/**
 * Encrypts and decrypts strings with one key: AES-256-GCM with a random IV per value (key derived
 * from the key text with PBKDF2), the IV and cipher text written as Base64. Decrypting with
 * another key fails with an exception.
 */
public class StringCryptor {

    /**
     * Fixed, so that values encrypted in one run decrypt in the next.
     */
    private static final String SALT = "5c0744940b5c369b";

    private final BytesEncryptor encryptor;

    StringCryptor(@NonNull final String key) {
        this.encryptor = Encryptors.stronger(key, SALT);
    }

    public String encrypt(@NonNull final String text) {
        return Base64.getEncoder().encodeToString(encryptor.encrypt(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(@NonNull final String encryptedText) {
        return new String(encryptor.decrypt(Base64.getDecoder().decode(encryptedText)), StandardCharsets.UTF_8);
    }
}
