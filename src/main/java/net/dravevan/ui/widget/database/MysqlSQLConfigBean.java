/*
 * Server form bean that starts with port 3306 and converts to and from MysqlConfig through the
 * shared server bean logic.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.AbstractDatabaseServerConfig;
import net.dravevan.data.database.config.MysqlConfig;

public class MysqlSQLConfigBean extends AbstractDatabaseServerConfigBean {

    MysqlSQLConfigBean() {
        this.setPort(3306);
    }

    static MysqlSQLConfigBean fromEntity(final AbstractDatabaseServerConfig config) {
        final MysqlSQLConfigBean dto = new MysqlSQLConfigBean();
        // The shared fromEntity fills the fresh bean. The cast holds only if it returns that same
        // bean.
        return (MysqlSQLConfigBean) AbstractDatabaseServerConfigBean.fromEntity(config, dto);
    }

    @Override
    MysqlConfig toEntity() {
        final MysqlConfig config = new MysqlConfig(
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
