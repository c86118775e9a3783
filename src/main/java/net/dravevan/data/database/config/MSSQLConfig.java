/*
 * Describes a SQL Server connection as a database type, a fixed Hibernate dialect class name and a
 * JDBC URL built from the host, port and database name plus fixed options.
 */
package net.dravevan.data.database.config;

/**
 * Configuration class for MSSQL.
 */
public class MSSQLConfig extends AbstractDatabaseServerConfig {

    public static final int DEFAULT_PORT = 1433;

    private static final String CONN_OPTIONS = "encrypt=true;trustServerCertificate=true;";
    private static final String DIALECT = "org.hibernate.dialect.SQLServer2012Dialect";

    public MSSQLConfig(String host, String databaseName, String user,
                       String password, String encryptionKey) {
        super(host, databaseName, user, password, encryptionKey);
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.MSSQL;
    }

    @Override
    public String getDialect() {
        return DIALECT;
    }

    @Override
    public String getUrl() {
        return String.format("jdbc:sqlserver://%s:%s;databaseName=%s;%s", getHost(), getPort(), getDatabaseName(), CONN_OPTIONS);
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }
}
