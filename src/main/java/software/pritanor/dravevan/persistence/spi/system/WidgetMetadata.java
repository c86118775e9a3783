package software.pritanor.dravevan.persistence.spi.system;

import lombok.Value;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;

/**
 * Persistence layer representation of the stored settings of a dashboard widget of an account.
 */
@Value
public class WidgetMetadata {

    Long id;
    Long createTime;
    String widgetClassName;
    String widgetName;
    SystemAccount account;
    String jsonValue;
    Object value;
}
