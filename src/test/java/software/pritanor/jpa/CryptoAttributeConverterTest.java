/*
 * Checks that CryptoAttributeConverter turns a value into a different stored string and back,
 * passes null through both ways, and cannot read a value written under another password. Each test
 * sets the password itself through the static setter first, because the setting is shared by every
 * converter instance and tests may run in any order.
 */
package software.pritanor.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // a 256 character password must fit the 389 character encrypted password columns
        assertTrue(converter.convertToDatabaseColumn(StringUtils.repeat('p', 256)).length() <= 389);
    }

    @Test
    void valueWrittenWithAnotherKeyCannotBeRead() {
        CryptoAttributeConverter.setEncryptionPassword("database-key");
        final String stored = converter.convertToDatabaseColumn("license key");

        // Changing the static key after writing leaves the stored value unreadable, and reading it
        // throws instead of returning a value.
        CryptoAttributeConverter.setEncryptionPassword("another-key");

        assertThrows(RuntimeException.class, () -> converter.convertToEntityAttribute(stored));
    }
}
