package software.pritanor.core_api.negotiation.finalize;

import java.io.Serializable;

import lombok.Data;

/**
 * Last message of the negotiation of a remote Core.
 */
@Data
public class NegotiationDone implements Serializable {

    private static final long serialVersionUID = 1L;
}
