package software.pritanor.core_api.negotiation.synchronize;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * An operation with the jobs still pending in a remote Core.
 */
@Data
public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Set<String> jobIds = new HashSet<>();
}
