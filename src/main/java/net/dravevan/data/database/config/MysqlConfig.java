/*
 * Describes a MySQL connection as a database type, the dialect class from this package and a JDBC
 * URL with fixed query options. The toString output lists the connection target and user.
 */
package net.dravevan.data.database.config;

/**
 * Configuration class for MySQL.
 */
public class MysqlConfig extends AbstractDatabaseServerConfig {

    public static final int DEFAULT_PORT = 3306;

    /**
     * The URL puts these after "?", and each pair is joined with "&".
     */
    private static final String CONN_OPTIONS = "allowPublicKeyRetrieval=true&serverTimezone=UTC";
    /**
     * Names the dialect that registers the "regexp" function, so queries can call it.
     */
    private static final String DIALECT = "net.dravevan.data.database.config.MySQL5CustomDialect";

    public MysqlConfig(String host, String databaseName, String user,
                       String password, String encryptionKey) {
        super(host, databaseName, user, password, encryptionKey);
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.MYSQL;
    }

    @Override
    public String getDialect() {
        return DIALECT;
    }

    @Override
    public String getUrl() {
        return String.format("jdbc:mysql://%s:%s/%s?%s", getHost(), getPort(), getDatabaseName(), CONN_OPTIONS);
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }

    @Override
    public String toString() {
        // Prints host, port, database name and user only, so the password and encryption key stay
        // out of logs.
        return "MysqlConfig{" +
                "host='" + getHost() + '\'' +
                ", port='" + getPort() + '\'' +
                ", databaseName='" + getDatabaseName() + '\'' +
                ", user='" + getUser() + '\'' +
                '}';
    }
}
