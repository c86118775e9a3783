/*
 * Server form bean that starts with port 5432 and converts to and from PostgreSQLConfig through
 * the shared server bean logic.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.AbstractDatabaseServerConfig;
import net.dravevan.data.database.config.PostgreSQLConfig;

public class PostgreSQLConfigBean extends AbstractDatabaseServerConfigBean {

    PostgreSQLConfigBean() {
        this.setPort(5432);
    }

    static PostgreSQLConfigBean fromEntity(final AbstractDatabaseServerConfig config) {
        final PostgreSQLConfigBean dto = new PostgreSQLConfigBean();
        // The shared fromEntity fills the fresh bean. The cast holds only if it returns that same
        // bean it was given.
        return (PostgreSQLConfigBean) AbstractDatabaseServerConfigBean.fromEntity(config, dto);
    }

    @Override
    PostgreSQLConfig toEntity() {
        final PostgreSQLConfig config = new PostgreSQLConfig(
                this.getHost(),
                this.getDatabaseName(),
                this.getUser(),
                this.getPassword(),
                this.getEncryptionKey()
        );
        // The config constructor takes no port, so the form's port is copied here separately after
        // construction.
        config.setPort(this.getPort());
        return config;
    }
}
