package software.pritanor.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class CryptoAttributeConverterTest {

    private final CryptoAttributeConverter converter = new CryptoAttributeConverter();

    @Test
    void columnRoundTripsWithTheDatabaseEncryptionKey() {
        CryptoAttributeConverter.setEncryptionPassword("database-key");

        final String stored = converter.convertToDatabaseColumn("device password");

        assertNotEquals("device password", stored);
        assertEquals("device password", converter.convertToEntityAttribute(stored));
        assertNull(converter.convertToDatabaseColumn(null));
        assertNull(converter.convertToEntityAttribute(null));
        // a password of the longest length allowed must fit the encrypted password columns
        assertTrue(converter.convertToDatabaseColumn(StringUtils.repeat('p', DeviceCredentialEntity.PASSWORD_MAX_LENGTH_CLEARTEXT)).length()
                <= DeviceCredentialEntity.PASSWORD_MAX_LENGTH_ENCRYPTED);
    }

    @Test
    void valueWrittenWithAnotherKeyCannotBeRead() {
        CryptoAttributeConverter.setEncryptionPassword("database-key");
        final String stored = converter.convertToDatabaseColumn("license key");

        CryptoAttributeConverter.setEncryptionPassword("another-key");

        assertThrows(RuntimeException.class, () -> converter.convertToEntityAttribute(stored));
    }
}
