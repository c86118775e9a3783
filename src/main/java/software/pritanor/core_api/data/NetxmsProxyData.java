package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * NetXMS server a Core reaches devices through (TCP proxy of a NetXMS node).
 */
@Data
@ToString(exclude = "password")
public class NetxmsProxyData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private Integer port;
    private String username;
    private String password;
    private Long tcpProxyNodeId;
}
