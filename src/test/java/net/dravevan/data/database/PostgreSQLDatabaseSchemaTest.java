package net.dravevan.data.database;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.PostgreSQLConfig;

/**
 * Needs the PostgreSQL server that .ci/run starts; DRAVEVAN_TEST_PG_* override its address.
 */
class PostgreSQLDatabaseSchemaTest extends AbstractDatabaseSchemaTest {

    @Override
    AbstractDatabaseConfig databaseConfig() {
        PostgreSQLConfig config = new PostgreSQLConfig(env("DRAVEVAN_TEST_PG_HOST", "localhost"),
                env("DRAVEVAN_TEST_PG_DATABASE", "dravevan"), env("DRAVEVAN_TEST_PG_USER", "dravevan"),
                env("DRAVEVAN_TEST_PG_PASSWORD", "dravevan"), "postgresql-test-key");
        config.setPort(Integer.valueOf(env("DRAVEVAN_TEST_PG_PORT", String.valueOf(PostgreSQLConfig.DEFAULT_PORT))));
        return config;
    }
}
