package net.dravevan.data.database.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Configuration class for the HSQL database kept in files at the given path.
 */
@EqualsAndHashCode(callSuper = true)
public class HsqlConfig extends AbstractDatabaseConfig {

    public static final String DIALECT = "org.hibernate.dialect.HSQLDialect";

    protected static final String USER = "SA";
    protected static final String PASSWORD = "";

    @Getter
    @Setter
    private String path;

    public HsqlConfig(String path, String encryptionKey) {
        super(USER, PASSWORD, encryptionKey);
        this.path = path;
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.HSQL;
    }

    @Override
    public String getDialect() {
        return DIALECT;
    }

    @Override
    public String getUrl() {
        return "jdbc:hsqldb:file:" + path;
    }

    @Override
    public String toString() {
        return "HsqlConfig{path='" + path + "'}";
    }
}
