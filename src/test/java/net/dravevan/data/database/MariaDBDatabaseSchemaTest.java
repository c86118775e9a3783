package net.dravevan.data.database;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.MysqlConfig;

import org.junit.jupiter.api.Test;

/**
 * Runs the MySQL changelog on the MariaDB server that .ci/run starts; DRAVEVAN_TEST_MYSQL_*
 * override its address.
 */
class MariaDBDatabaseSchemaTest extends AbstractDatabaseSchemaTest {

    @Override
    AbstractDatabaseConfig databaseConfig() {
        MysqlConfig config = new MysqlConfig(env("DRAVEVAN_TEST_MYSQL_HOST", "localhost"),
                env("DRAVEVAN_TEST_MYSQL_DATABASE", "dravevan"), env("DRAVEVAN_TEST_MYSQL_USER", "dravevan"),
                env("DRAVEVAN_TEST_MYSQL_PASSWORD", "dravevan"), "mysql-test-key");
        config.setPort(Integer.valueOf(env("DRAVEVAN_TEST_MYSQL_PORT", String.valueOf(MysqlConfig.DEFAULT_PORT))));
        return config;
    }

    // The server that .ci/run starts offers TLS; the program's connection takes it.
    @Test
    void connectsOverTlsWhenTheServerOffersIt() throws Exception {
        AbstractDatabaseConfig config = databaseConfig();
        try (Connection connection = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
             ResultSet status = connection.createStatement().executeQuery("SHOW SESSION STATUS LIKE 'Ssl_cipher'")) {
            status.next();
            assertThat(status.getString(2)).isNotEmpty();
        }
    }
}
