package net.dravevan.business.core.specific.operation;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * Representation of a top-level processing error reported <b>by the zone</b>.
 * Equality is based on the job ID only.
 */
@Value
@Builder
public class ProcessingError {

    /**
     * ID of the job under which this error occurred
     */
    @NonNull
    String jobId;

    /**
     * Human-readable error message
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    String error;

}
