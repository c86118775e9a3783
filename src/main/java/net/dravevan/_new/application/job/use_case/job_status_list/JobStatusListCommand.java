/*
 * Immutable input for the job status list use case; the operation type and uuid may be left null,
 * but paging is required.
 */
package net.dravevan._new.application.job.use_case.job_status_list;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.business.core.common.register.OperationType;

import org.springframework.data.domain.Pageable;

@Value
@Builder
public class JobStatusListCommand {

    OperationType operationType;

    String operationUuid;

    @NonNull
    Pageable pageable;

    @Override
    public String toString() {
        return "JobStatusListCommand{" +
                "operationType=" + operationType +
                ", operationUuid='" + operationUuid + '\'' +
                ", pageable=" + pageable +
                '}';
    }
}
