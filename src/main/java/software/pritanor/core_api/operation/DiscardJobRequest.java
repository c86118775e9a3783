package software.pritanor.core_api.operation;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Asks a Core to drop jobs of an operation that have not run yet.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DiscardJobRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private Set<String> jobs = new HashSet<>();
}
