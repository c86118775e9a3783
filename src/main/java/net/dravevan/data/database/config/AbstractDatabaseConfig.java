package net.dravevan.data.database.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Connection settings of one database, with the key that encrypts its protected columns. Two
 * configs are equal when they reach the same database with the same credentials and key.
 */
@Getter
@Setter
@EqualsAndHashCode
public abstract class AbstractDatabaseConfig {

    private String user;

    private String password;

    private String encryptionKey;

    protected AbstractDatabaseConfig(@NonNull String user, @NonNull String password, @NonNull String encryptionKey) {
        this.user = user;
        this.password = password;
        this.encryptionKey = encryptionKey;
    }

    public abstract DatabaseType getType();

    /**
     * @return class name of the Hibernate dialect
     */
    public abstract String getDialect();

    @EqualsAndHashCode.Include
    public abstract String getUrl();
}
