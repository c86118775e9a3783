/*
 * Ties MSSQLConfigBean to the shared server form. getConfig builds a new config from the bound
 * bean, and setConfig swaps in a bean copied from a config.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.MSSQLConfig;

public class MSSQLConfigurationWidget extends AbstractDatabaseServerConfigurationWidget<MSSQLConfig, MSSQLConfigBean> {

    private static final long serialVersionUID = 1867844857572216430L;

    public MSSQLConfigurationWidget() {
        super(MSSQLConfigBean.class);
        // Sets a starting bean so the fields show port 1433 and getConfig has a bean before any
        // setConfig.
        this.getBinder().setBean(new MSSQLConfigBean());
    }

    @Override
    public MSSQLConfig getConfig() {
        final MSSQLConfigBean dto = this.getBinder().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(final MSSQLConfig config) {
        this.getBinder().setBean(MSSQLConfigBean.fromEntity(config));
    }
}
