package software.pritanor.core_api.negotiation.init;

import lombok.Data;

import software.pritanor.tcp.NegotiationData;

/**
 * First message of a remote Core: who it is and the zone's validation string, encrypted with the zone's access key.
 */
@Data
public class SessionInitRequest implements NegotiationData {

    private static final long serialVersionUID = 1L;

    private String coreId;
    private String coreVersion;
    private String coreApiVersion;
    private String validationString;
}
