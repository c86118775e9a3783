package software.pritanor.crypto;

import lombok.NonNull;

/**
 * Creates a {@link StringCryptor} for a key.
 */
public class StringCryptorFactory {

    public StringCryptor get(@NonNull final String key) {
        return new StringCryptor(key);
    }
}
