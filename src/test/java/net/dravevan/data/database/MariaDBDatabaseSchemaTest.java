package net.dravevan.data.database;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.MysqlConfig;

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
}
