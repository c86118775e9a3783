package software.pritanor.dravevan.persistence.spi.credentials;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import net.dravevan.data.schema.credentials.CredentialsType;

import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsage;

/**
 * Persistence layer representation of a device credential.
 */
@Value
@Builder(toBuilder = true)
public class DeviceCredential {

    Long id;
    Long createTime;
    String uuid;
    CredentialsType type;
    String username;
    String password;
    String sshKey;
    boolean highSecurityMode;
    String description;
    Set<DeviceCredentialUsage> credentialUsages;
    int usedByCount;
    int boundCount;
}
