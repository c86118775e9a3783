package software.pritanor.dravevan.common.aaa.spi.data;

import lombok.ToString;
import lombok.Value;

/**
 * RADIUS server the AAA module authenticates against and sends accounting to.
 */
@Value
@ToString(exclude = "sharedSecret")
public class RadiusConfig {

    Boolean enabled;

    String serverAddress;

    String sharedSecret;

    Integer authPort;

    RadiusAuthProtocol authProtocol;

    Integer acctPort;
}
