package software.pritanor.core_api.negotiation.init;

import lombok.Data;

import software.pritanor.tcp.NegotiationData;

/**
 * Answer of the server to a session init: its validation string, encrypted with the zone's access key.
 */
@Data
public class SessionInitResponse implements NegotiationData {

    private static final long serialVersionUID = 1L;

    private String validationString;
}
