package software.pritanor.core_api;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.operation.JobMetadata;

/**
 * Response about a single job of an operation.
 */
@Getter
@Setter
@ToString(callSuper = true)
public abstract class JobMessage extends CoreResponse {

    private static final long serialVersionUID = 1L;

    private String jobId;
    private JobMetadata metadata;
}
