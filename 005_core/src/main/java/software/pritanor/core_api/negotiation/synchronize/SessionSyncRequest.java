package software.pritanor.core_api.negotiation.synchronize;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * Operations a remote Core still runs when it (re)connects.
 */
@Data
public class SessionSyncRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Operation> ops = new HashSet<>();
}
