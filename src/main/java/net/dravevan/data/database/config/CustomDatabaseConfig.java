package net.dravevan.data.database.config;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * Generic configuration class for database defined with specific driver and configured manually.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class CustomDatabaseConfig extends AbstractDatabaseConfig {

    public static final String HSQL_DIALECT = "org.hibernate.dialect.HSQLDialect";
    public static final String MYSQL_DIALECT = "net.dravevan.data.database.config.MySQL5CustomDialect";
    public static final String POSTGRE_DIALECT = "net.dravevan.data.database.config.PostgreSQL5CustomDialect";
    public static final String MSSQL_DIALECT = "org.hibernate.dialect.SQLServer2012Dialect";

    @NonNull
    private final DatabaseType databaseType;

    @NonNull
    private final String dialect;

    @NonNull
    private final String driverClassName;

    @NonNull
    private final String url;

    /**
     * Constructor.
     *
     * @param user          database username
     * @param password      database password
     * @param encryptionKey default encryption key
     * @param databaseType  database type
     * @param dialect       hibernate dialect
     * @param driverClassName   driver classname
     * @param url           db connection url
     */
    @Builder
    public CustomDatabaseConfig(@NonNull String user, @NonNull String password, @NonNull String encryptionKey,
                                @NonNull DatabaseType databaseType, @NonNull String dialect,
                                @NonNull String driverClassName, @NonNull String url) {
        super(user, password, encryptionKey);

        this.databaseType = databaseType;
        this.dialect = dialect;
        this.driverClassName = driverClassName;
        this.url = url;
    }

    @Override
    public DatabaseType getType() {
        return databaseType;
    }

    @Override
    public String getDialect() {
        return dialect;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
