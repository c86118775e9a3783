package net.dravevan.data.database.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Settings of a database reached over the network. The port falls back to the type's default
 * while none is set.
 */
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractDatabaseServerConfig extends AbstractDatabaseConfig {

    @Getter
    @Setter
    private String host;

    @Getter
    @Setter
    private String databaseName;

    @Setter
    private Integer port;

    protected AbstractDatabaseServerConfig(String host, String databaseName, String user,
                                           String password, String encryptionKey) {
        super(user, password, encryptionKey);
        this.host = host;
        this.databaseName = databaseName;
    }

    public int getPort() {
        return port == null ? getDefaultPort() : port;
    }

    public abstract int getDefaultPort();
}
