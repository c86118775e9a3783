package software.pritanor.core_api.negotiation.synchronize;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import software.pritanor.tcp.NegotiationData;

/**
 * Operations the remote Core should drop: the server no longer knows them.
 */
@Data
public class SessionSyncResponse implements NegotiationData {

    private static final long serialVersionUID = 1L;

    private Set<Operation> ops = new HashSet<>();
}
