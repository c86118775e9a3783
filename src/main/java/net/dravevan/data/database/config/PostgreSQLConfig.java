/*
 * Describes a PostgreSQL connection as a database type, the dialect class from this package and a
 * JDBC URL with no extra options.
 */
package net.dravevan.data.database.config;

/**
 * Configuration class for PostgreSQL.
 */
public class PostgreSQLConfig extends AbstractDatabaseServerConfig {

    public static final int DEFAULT_PORT = 5432;
    /**
     * Names the dialect that registers "regexp_matches", which yields 1 when the value matches the
     * pattern and 0 when it does not.
     */
    private static final String DIALECT = "net.dravevan.data.database.config.PostgreSQL5CustomDialect";

    public PostgreSQLConfig(String host, String databaseName, String user, String password, String encryptionKey) {
        super(host, databaseName, user, password, encryptionKey);
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.POSTGRESQL;
    }

    @Override
    public String getDialect() {
        return DIALECT;
    }

    @Override
    public String getUrl() {
        return String.format("jdbc:postgresql://%s:%s/%s", getHost(), getPort(), getDatabaseName());
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }

    @Override
    public String toString() {
        // Leaves the password and encryption key out, as the MySQL config does.
        return "PostgreSQLConfig{" +
                "host='" + getHost() + '\'' +
                ", port='" + getPort() + '\'' +
                ", databaseName='" + getDatabaseName() + '\'' +
                ", user='" + getUser() + '\'' +
                '}';
    }
}
