package software.pritanor.dravevan.persistence.spi.zone;

import lombok.Builder;
import lombok.Value;

/**
 * Persistence layer representation of the NetXMS proxy a zone connects through.
 */
@Value
@Builder(toBuilder = true)
public class NetxmsProxyData {

    Long id;
    Long createTime;
    String address;
    Integer port;
    String username;
    String password;
    Long tcpProxyNodeId;
}
