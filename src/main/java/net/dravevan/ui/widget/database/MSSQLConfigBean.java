/*
 * Server form bean that starts with port 1433 and converts to and from MSSQLConfig.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.AbstractDatabaseServerConfig;
import net.dravevan.data.database.config.MSSQLConfig;

public class MSSQLConfigBean extends AbstractDatabaseServerConfigBean {

    MSSQLConfigBean() {
        this.setPort(1433);
    }

    static MSSQLConfigBean fromEntity(final AbstractDatabaseServerConfig config) {
        final MSSQLConfigBean dto = new MSSQLConfigBean();
        // The shared fromEntity fills the fresh bean. The cast holds only if it returns that same
        // bean.
        return (MSSQLConfigBean) AbstractDatabaseServerConfigBean.fromEntity(config, dto);
    }

    @Override
    MSSQLConfig toEntity() {
        final MSSQLConfig config = new MSSQLConfig(
                this.getHost(),
                this.getDatabaseName(),
                this.getUser(),
                this.getPassword(),
                this.getEncryptionKey()
        );
        // The config constructor takes no port, so the form's port is copied here separately.
        config.setPort(this.getPort());
        return config;
    }
}
