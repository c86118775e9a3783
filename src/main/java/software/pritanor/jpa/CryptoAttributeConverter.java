package software.pritanor.jpa;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import software.pritanor.crypto.StringCryptor;
import software.pritanor.crypto.StringCryptorFactory;

/**
 * Stores a string column encrypted with the database encryption key, which the boot step or the
 * deploy wizard sets with {@link #setEncryptionPassword(String)} before the first read or write.
 * Null stays null. Reading a value written with another key fails.
 */
@Converter
public class CryptoAttributeConverter implements AttributeConverter<String, String> {

    private static volatile StringCryptor cryptor;

    public static void setEncryptionPassword(final String encryptionPassword) {
        cryptor = new StringCryptorFactory().get(encryptionPassword);
    }

    @Override
    public String convertToDatabaseColumn(final String attribute) {
        return attribute == null ? null : getCryptor().encrypt(attribute);
    }

    @Override
    public String convertToEntityAttribute(final String dbData) {
        return dbData == null ? null : getCryptor().decrypt(dbData);
    }

    private static StringCryptor getCryptor() {
        final StringCryptor current = cryptor;
        if (current == null) {
            throw new IllegalStateException("The database encryption key is not set");
        }
        return current;
    }
}
