/*
 * Translates LDAP settings between the persisted LDAPConfig, the form bean edited by
 * LDAPConfigWidget and the LDAPConfigUpdateCommand used to save changes. getBean copies fields one
 * to one and spreads the single security enum over three booleans. getUpdateCommand folds those
 * booleans back into one enum and fills defaults for a missing port or user identifier. Because of
 * those defaults, converting a config to a bean and back can yield values the config did not hold.
 */
package net.dravevan.ui.converter;

import java.util.Objects;

import net.dravevan.ui.widget.LDAPConfigWidget;

import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateCommand;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

public class LDAPConfigConverter {

    /**
     * Used only when the bean has no port: 389 for NONE or START_TLS, and LDAPS_PORT when LDAPS is
     * selected.
     */
    private static final int LDAP_PORT = 389;

    private static final int LDAPS_PORT = 636;

    private static final String DEFAULT_USER_IDENTIFIER = "uid";

    public static LDAPConfigWidget.LDAPConfigBean getBean(LDAPConfig configModel) {
        LDAPConfigWidget.LDAPConfigBean bean = new LDAPConfigWidget.LDAPConfigBean();
        bean.setEnableLDAP(configModel.getEnabled());
        bean.setServerAddress(configModel.getServerAddress());
        bean.setPort(configModel.getPort());
        bean.setBaseDn(configModel.getBaseDn());
        // Exactly one of the three flags ends up true; a null security throws NullPointerException
        // from the switch.
        switch (configModel.getSecurity()) {
            case NONE:
                bean.setNone(true);
                bean.setLdaps(false);
                bean.setStartTls(false);
                break;
            case LDAPS:
                bean.setNone(false);
                bean.setLdaps(true);
                bean.setStartTls(false);
                break;
            case START_TLS:
                bean.setNone(false);
                bean.setLdaps(false);
                bean.setStartTls(true);
                break;
        }
        bean.setSkipCertCheck(configModel.getSkipCertCheck());
        bean.setAccessUser(configModel.getAccessUser());
        bean.setAccessPassword(configModel.getAccessPassword());
        bean.setUserIdentifier(configModel.getUserIdentifier());
        bean.setFilter(configModel.getFilter());
        return bean;
    }

    public static LDAPConfigUpdateCommand getUpdateCommand(LDAPConfigWidget.LDAPConfigBean bean) {
        // The port starts as the bean's value or 389, and the LDAPS branch below may replace it.
        final LDAPConfigUpdateCommand.LDAPConfigUpdateCommandBuilder commandBuilder = LDAPConfigUpdateCommand.builder()
                .enabled(bean.isEnableLDAP())
                .serverAddress(bean.getServerAddress())
                .port(Objects.nonNull(bean.getPort()) ? bean.getPort() : LDAP_PORT)
                .baseDn(bean.getBaseDn())
                .skipCertCheck(bean.isSkipCertCheck())
                .accessUser(bean.getAccessUser())
                .accessPassword(bean.getAccessPassword())
                .userIdentifier(Objects.nonNull(bean.getUserIdentifier()) ? bean.getUserIdentifier() : DEFAULT_USER_IDENTIFIER)
                .filter(bean.getFilter());
        // LDAPS wins if several flags are set, then START_TLS, and NONE when none is. Example: a
        // bean with ldaps true and no port gives LDAPS on port 636, while the same bean with
        // startTls instead keeps port 389.
        if (bean.isLdaps()) {
            commandBuilder.security(LDAPSecurity.LDAPS);
            if (Objects.isNull(bean.getPort())) {
                commandBuilder.port(LDAPS_PORT);
            }
        } else if (bean.isStartTls()) {
            commandBuilder.security(LDAPSecurity.START_TLS);
        } else {
            commandBuilder.security(LDAPSecurity.NONE);
        }
        return commandBuilder.build();
    }
}
