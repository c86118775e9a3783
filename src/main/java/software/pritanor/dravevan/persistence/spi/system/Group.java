package software.pritanor.dravevan.persistence.spi.system;

import lombok.Builder;
import lombok.Value;

/**
 * Persistence layer representation of a tenant group.
 */
@Value
@Builder(toBuilder = true)
public class Group {

    Long id;
    Long createTime;
    String licenseKey;
}
