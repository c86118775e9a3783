/*
 * Result of starting a push run: the job UUID plus sets of accepted and rejected tasks. Lombok's
 * @NonNull makes the builder, the all-args constructor and the setters reject null for all three
 * fields. The no-args constructor leaves them null.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PushOperationRunResponse {

    @NonNull
    private String jobUuid;

    @NonNull
    private Set<String> acceptedTasks;

    @NonNull
    private Set<RejectedJobDto> rejectedTasks;

    @Override
    public String toString() {
        return "PushOperationRunResponse{" +
                "jobUuid='" + jobUuid + '\'' +
                ", acceptedTasks=" + acceptedTasks +
                ", rejectedTasks=" + rejectedTasks +
                '}';
    }
}
