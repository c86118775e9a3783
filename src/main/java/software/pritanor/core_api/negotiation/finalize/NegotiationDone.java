package software.pritanor.core_api.negotiation.finalize;

import lombok.Data;

import software.pritanor.tcp.NegotiationData;

/**
 * Last message of the negotiation of a remote Core.
 */
@Data
public class NegotiationDone implements NegotiationData {

    private static final long serialVersionUID = 1L;
}
