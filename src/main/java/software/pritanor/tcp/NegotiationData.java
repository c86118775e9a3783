package software.pritanor.tcp;

import java.io.Serializable;

/**
 * A message of the negotiation that opens a connection, before any data is exchanged.
 */
public interface NegotiationData extends Serializable {
}
