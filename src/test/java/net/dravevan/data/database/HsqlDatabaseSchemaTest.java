/*
 * Runs the round trip on an HSQL database in a JUnit temporary directory, needing no server and
 * keyed with its own test encryption key.
 */
package net.dravevan.data.database;

import java.nio.file.Path;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.HsqlConfig;

import org.junit.jupiter.api.io.TempDir;

class HsqlDatabaseSchemaTest extends AbstractDatabaseSchemaTest {

    @TempDir
    static Path directory;

    @Override
    AbstractDatabaseConfig databaseConfig() {
        return new HsqlConfig(directory.resolve("dravevan").toString(), "hsql-test-key");
    }
}
