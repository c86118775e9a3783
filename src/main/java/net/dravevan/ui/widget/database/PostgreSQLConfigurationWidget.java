/*
 * Ties PostgreSQLConfigBean to the shared server form. getConfig builds a new PostgreSQLConfig
 * from the bound bean, and setConfig swaps in a bean copied from a config.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.PostgreSQLConfig;

public class PostgreSQLConfigurationWidget extends AbstractDatabaseServerConfigurationWidget<PostgreSQLConfig, PostgreSQLConfigBean> {

    private static final long serialVersionUID = 1845994857573346430L;

    public PostgreSQLConfigurationWidget() {
        super(PostgreSQLConfigBean.class);
        // Sets a starting bean so the fields show port 5432 and getConfig has a bean to read
        // before any setConfig.
        this.getBinder().setBean(new PostgreSQLConfigBean());
    }

    @Override
    public PostgreSQLConfig getConfig() {
        final PostgreSQLConfigBean dto = this.getBinder().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(final PostgreSQLConfig config) {
        this.getBinder().setBean(PostgreSQLConfigBean.fromEntity(config));
    }
}
