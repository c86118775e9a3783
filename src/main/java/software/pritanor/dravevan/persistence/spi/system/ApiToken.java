package software.pritanor.dravevan.persistence.spi.system;

import lombok.Value;

/**
 * Persistence layer representation of a REST API token.
 */
@Value
public class ApiToken {

    Long id;
    Long createTime;
    String uuid;
    String token;
    String secret;
    String description;
    boolean allowAccessToCredentials;
}
