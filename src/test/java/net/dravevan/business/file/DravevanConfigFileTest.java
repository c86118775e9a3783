package net.dravevan.business.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import net.dravevan.business.file.cfg.DravevanConfigProperties;
import net.dravevan.business.file.cfg.FileConfiguration;
import net.dravevan.data.database.config.MysqlConfig;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's properties file, as FileConfiguration joins it: created with its described keys,
 * read and saved.
 */
class DravevanConfigFileTest {

    @TempDir
    Path dir;

    private DravevanConfigFile configFile(Path path) throws ConfigFileException {
        DravevanConfigProperties properties = new DravevanConfigProperties();
        properties.setPath(path.toString());
        FileConfiguration.CommonConfigConfiguration configuration = new FileConfiguration.CommonConfigConfiguration();
        DravevanConfigFile file = DefaultDravevanConfigFile.builder()
                .configFileProperties(configuration.configFileProperties(configuration.factory(properties)))
                .build();
        file.init();
        return file;
    }

    @Test
    void theFileIsCreatedWithItsDescribedKeysAndKeepsWhatIsSaved() throws Exception {
        Path path = dir.resolve("conf/dravevan.properties");
        DravevanConfigFile file = configFile(path);

        String created = Files.readString(path);
        assertTrue(created.startsWith("# Dravevan config file"), created);
        assertTrue(created.contains("# Core connection server port\ncore.connection.server.port = 5509"), created);
        assertEquals(5509, file.getTcpServerPort());
        assertNull(file.getDatabaseConfig());
        assertNull(file.getLicenseKey());

        MysqlConfig mysql = new MysqlConfig("db.example.net", "dravevan", "user", "pa=ss#1", "key");
        mysql.setPort(3307);
        file.saveDatabaseConfig(mysql);
        file.saveLicenseKey("LICENSE-KEY");
        file.saveTcpServerPort(6000);

        DravevanConfigFile reread = configFile(path);
        assertEquals(mysql, reread.getDatabaseConfig());
        assertEquals(3307, ((MysqlConfig) reread.getDatabaseConfig()).getPort());
        assertEquals("LICENSE-KEY", reread.getLicenseKey());
        assertEquals(6000, reread.getTcpServerPort());
        assertTrue(Files.readString(path).contains("# Key used to encrypt sensitive data\n"));
    }

    @Test
    void aKeyEditedOnDiskAfterTheFileWasReadIsWhatIsRead() throws Exception {
        DravevanConfigFile file = written("license.key = LICENSE-KEY\n");
        Path path = dir.resolve("dravevan.properties");
        Files.writeString(path, Files.readString(path).replace("LICENSE-KEY", "EDITED-KEY"));
        // an edit by hand comes later than the program's own write
        Files.setLastModifiedTime(path, FileTime.from(Instant.now().plusSeconds(1)));

        assertEquals("EDITED-KEY", file.getLicenseKey());
    }

    private DravevanConfigFile written(String content) throws IOException, ConfigFileException {
        Path path = dir.resolve("dravevan.properties");
        Files.writeString(path, content);
        return configFile(path);
    }

    @Test
    void aMalformedDatabaseConfigIsRefusedWithItsReason() throws Exception {
        assertEquals(ErrorCode.PROP_FILE_ENC_KEY_MISSING, assertThrows(MalformedDatabaseConfigException.class,
                () -> written("database.type = MYSQL\n").getDatabaseConfig()).getErrorCode());
        assertEquals(ErrorCode.PROP_FILE_DB_TYPE_UNKNOWN, assertThrows(MalformedDatabaseConfigException.class,
                () -> written("database.type = ORACLE\ndatabase.encryption.key = k\n").getDatabaseConfig()).getErrorCode());
        assertEquals(ErrorCode.PROP_FILE_MALFORMED, assertThrows(MalformedDatabaseConfigException.class,
                () -> written("database.type = postgresql\ndatabase.encryption.key = k\ndatabase.port = five\n").getDatabaseConfig())
                .getErrorCode());
        assertEquals(ErrorCode.PROP_FILE_MALFORMED, assertThrows(MalformedDatabaseConfigException.class,
                () -> written("database.type = hsql\ndatabase.encryption.key = k\n").getDatabaseConfig()).getErrorCode());
        assertEquals(ErrorCode.PROP_FILE_TCP_PORT_CONVERSION_FAILURE, assertThrows(ConfigFileException.class,
                () -> written("core.connection.server.port = none\n").getTcpServerPort()).getErrorCode());
    }
}
