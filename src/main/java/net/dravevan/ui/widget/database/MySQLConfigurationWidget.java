/*
 * Ties MysqlSQLConfigBean to the shared server form. getConfig builds a new MysqlConfig from the
 * bound bean, and setConfig swaps in a bean copied from a config.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.data.database.config.MysqlConfig;

public class MySQLConfigurationWidget extends AbstractDatabaseServerConfigurationWidget<MysqlConfig, MysqlSQLConfigBean> {

    private static final long serialVersionUID = -1698573363596807444L;

    public MySQLConfigurationWidget() {
        super(MysqlSQLConfigBean.class);
        // Sets a starting bean so the fields show port 3306 and getConfig has a bean before any
        // setConfig.
        this.getBinder().setBean(new MysqlSQLConfigBean());
    }

    @Override
    public MysqlConfig getConfig() {
        final MysqlSQLConfigBean dto = this.getBinder().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(MysqlConfig config) {
        this.getBinder().setBean(MysqlSQLConfigBean.fromEntity(config));
    }
}
