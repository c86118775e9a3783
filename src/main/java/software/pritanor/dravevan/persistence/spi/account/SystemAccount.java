package software.pritanor.dravevan.persistence.spi.account;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;
import software.pritanor.dravevan.persistence.spi.system.Group;
import software.pritanor.dravevan.persistence.spi.system.WidgetMetadata;

/**
 * Persistence layer representation of a system account.
 */
@Value
@Builder(toBuilder = true)
public class SystemAccount {

    Long id;
    Long createTime;
    String username;
    String password;
    String passwordLength;
    AuthenticationType authType;
    Role role;
    int ownDevices;
    String theme;
    boolean passwordMigrated;
    Group group;
    Set<SystemAccountToTag> tags;
    Set<WidgetMetadata> widgetMetadata;
}
