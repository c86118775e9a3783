package software.pritanor.dravevan.persistence.spi.comment;

import lombok.Value;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;
import software.pritanor.dravevan.persistence.spi.system.ApiToken;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

/**
 * Persistence layer representation of a comment and the object it belongs to.
 */
@Value
public class Comment {

    Long id;
    Long createTime;
    String text;
    SystemAccount owner;
    Backup backup;
    DeviceCredential deviceCredential;
    Schedule schedule;
    Device device;
    ApiToken token;
    Tag tag;
    SystemAccount account;
    CliModeChangePassword enablePassword;
    SystemAccountToTag accountToTag;
    ConnectorConfigGroup connectorConfigGroup;
    Zone zone;
}
