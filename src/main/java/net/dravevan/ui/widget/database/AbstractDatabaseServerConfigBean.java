package net.dravevan.ui.widget.database;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.database.config.AbstractDatabaseServerConfig;

/**
 * What the form of a database reached over the network binds: also its host, port and name.
 */
@Getter
@Setter
public abstract class AbstractDatabaseServerConfigBean extends AbstractDatabaseConfigBean {

    private String host;

    private Integer port;

    private String databaseName;

    /**
     * Copies the settings into the given bean and returns it.
     */
    static AbstractDatabaseServerConfigBean fromEntity(AbstractDatabaseServerConfig config, AbstractDatabaseServerConfigBean bean) {
        bean.setHost(config.getHost());
        bean.setPort(config.getPort());
        bean.setDatabaseName(config.getDatabaseName());
        bean.setUser(config.getUser());
        bean.setPassword(config.getPassword());
        bean.setEncryptionKey(config.getEncryptionKey());
        return bean;
    }

    /**
     * The settings the bean holds.
     */
    abstract AbstractDatabaseServerConfig toEntity();
}
