package software.pritanor.dravevan.persistence.spi.credentials.cli_password;

import lombok.Builder;
import lombok.Value;

/**
 * Persistence layer representation of an enable or configure mode password.
 */
@Value
@Builder(toBuilder = true)
public class CliModeChangePassword {

    Long id;
    Long createTime;
    String uuid;
    String password;
    boolean highSecurityMode;
    String description;
    long usedAsEnable;
    long usedAsConfigure;
    long boundAsEnable;
    long boundAsConfigure;
}
