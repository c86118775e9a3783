package software.pritanor.core_api.operation.cancel;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Jobs a Core cancelled for a cancel request.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CancelOperationResponse extends CoreResponse {

    private static final long serialVersionUID = 1L;

    private Set<String> cancelledJobs = new HashSet<>();

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
