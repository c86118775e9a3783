package software.pritanor.core_api.negotiation.init;

import java.io.Serializable;

import lombok.Data;

/**
 * First message of a remote Core: who it is and the zone's validation string, encrypted with the zone's access key.
 */
@Data
public class SessionInitRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String coreId;
    private String coreVersion;
    private String coreApiVersion;
    private String validationString;
}
