package software.pritanor.core_api.negotiation.synchronize;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import software.pritanor.tcp.NegotiationData;

/**
 * Operations a remote Core still runs when it (re)connects.
 */
@Data
public class SessionSyncRequest implements NegotiationData {

    private static final long serialVersionUID = 1L;

    private Set<Operation> ops = new HashSet<>();
}
