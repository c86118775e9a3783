package software.pritanor.core_api.operation;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Answer of a Core to an operation start request: the jobs it accepted, rejected (no capacity) and denied (disabled by its configuration).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class OperationStartResponse extends CoreResponse {

    private static final long serialVersionUID = 1L;

    private Set<String> acceptedJobs = new HashSet<>();
    private Set<String> rejectedJobs = new HashSet<>();
    private Set<String> deniedJobs = new HashSet<>();

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
